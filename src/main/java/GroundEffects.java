import javax.microedition.lcdui.Graphics;

/**
 * 地面特效：场景脚本的 "ground:" 段，每行 动画、x,y、层（1 地面层：玩家在地面时画在建筑之下）
 */
public final class GroundEffects {
	private static AnimatedSprite[][] sprites = new AnimatedSprite[2][];
	private static short[][][] positions = new short[2][][];

	static void load(String text) {
		String[][] rows = GameUtil.parseSection(text, "ground:", "groundEnd", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			// The layer must be 0 or 1; the row is animation, "x,y", layer.
			int layer = GameUtil.parseInt(rows[i][2]);
			// Appends to what is already there, so clear must run before the next script loads.
			sprites[layer] = GameUtil.append(sprites[layer], ResourceCache.sprite(rows[i][0]));
			positions[layer] = GameUtil.append(positions[layer], GameUtil.splitShorts(rows[i][1], ","));
		}
	}

	public static void paint(Graphics g, int viewX, int viewY, boolean groundLevel) {
		int layer = groundLevel ? 1 : 0;
		SkyEffects.paint(g, viewX, viewY, sprites[layer], positions[layer]);
	}

	public static void clear() {
		sprites = new AnimatedSprite[2][];
		positions = new short[2][][];
	}
}
