import javax.microedition.lcdui.Graphics;

/**
 * 高空特效：场景脚本 /bin/s{id}c.txt 的 "sky:" 段，每行 动画、x,y；同一文件的 "ground:" 段交给 GroundEffects
 */
public final class SkyEffects {
	private static AnimatedSprite[] sprites;
	private static short[][] positions;

	public static void load(short sceneId) {
		String text = EventData.text(sceneId);
		String[][] rows = GameUtil.parseSection(text, "sky:", "skyEnd", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			// load appends to the arrays, so clear must run first or the previous scene's effects
			// stay.
			sprites = GameUtil.append(sprites, ResourceCache.sprite(rows[i][0]));
			positions = GameUtil.append(positions, GameUtil.splitShorts(rows[i][1], ","));
		}
		// The ground section is read from the same script text.
		GroundEffects.load(text);
	}

	public static void update() {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			sprites[i].nextFrame(true);
		}
	}

	public static void paint(Graphics g, int viewX, int viewY) {
		paint(g, viewX, viewY, sprites, positions);
	}

	static void paint(Graphics g, int viewX, int viewY, AnimatedSprite[] sprites, short[][] positions) {
		// Shifts map coordinates into view; the second translate undoes it so later drawing is
		// unaffected.
		g.translate(-viewX, -viewY);
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			// Sprites can be shared through ResourceCache, so the position is set again just
			// before each paint.
			sprites[i].setPosition(positions[i][0], positions[i][1]);
			sprites[i].paint(g);
		}
		g.translate(viewX, viewY);
	}

	public static void clear() {
		sprites = null;
		positions = null;
	}
}
