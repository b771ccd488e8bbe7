import javax.microedition.lcdui.Graphics;

/**
 * 场景要求清敌时，在场景名下方显示剩余敌人数
 */
public final class AiStatus {
	private static int enemies;

	public static void update() {
		enemies = 0;
		Actor2[] objects = Battle.dynamicMap.actors;
		for (int i = 0; objects != null && i < objects.length; i++) {
			// The type is checked first so only characters are cast to Actor. State 10 is death,
			// so the dead are not counted.
			if (objects[i] != null && objects[i].type == 1 && ((Actor) objects[i]).side == Actor.SIDE_ENEMY
					&& ((Actor) objects[i]).actionState != 10) {
				enemies++;
			}
		}
	}

	public static void paint(Graphics g, int x, int y) {
		// Nothing is drawn when no enemy is left or the scene does not require clearing.
		if (enemies > 0 && GameCanvas.instance.battle.eventManager.clearRequired) {
			Draw.drawText(g, "剩余敌人：" + enemies, x, y, 0xFAFAFA, 0x0C1C24, 20);
		}
	}

	public static void clear() {
		enemies = 0;
	}
}
