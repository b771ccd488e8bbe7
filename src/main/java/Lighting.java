/**
 * 黑暗场景：场景脚本的键 light 是玩家周围的可见半径，半径外的人物不显示；没有该键时不处理
 */
public final class Lighting {
	private static int radius;

	public static void load(short sceneId) {
		radius = GameUtil.readShort(EventData.text(sceneId), "light");
	}

	public static void update(Actor2[] objects) {
		// With a radius of 0 or less nothing is touched, and visibility set earlier stays as it
		// was.
		for (int i = 0; radius > 0 && objects != null && i < objects.length; i++) {
			// Only type 1 actors other than the camera are hidden, by their distance from the
			// camera.
			if (objects[i] != null && objects[i].type == 1 && objects[i] != SaveManager.camera) {
				objects[i].visible = GameUtil.distance(objects[i].x, objects[i].y, SaveManager.camera.x, SaveManager.camera.y) <= radius;
			}
		}
	}

	public static void clear() {
		radius = 0;
	}
}
