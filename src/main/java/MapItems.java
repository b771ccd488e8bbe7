/**
 * 宝箱：场景脚本的 "box:" 段，每行 编号、x,y,w,h、物品(0 为金钱)、数量。玩家碰到即打开，
 * 编号记入 SaveManager.openedBoxNums，之后不再出现。
 */
public final class MapItems {
	private static short[][] boxes;

	public static void load(short sceneId) {
		boxes = null;
		String[][] rows = GameUtil.parseSection(EventData.text(sceneId), "box:", "boxEnd", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			short[] rect = GameUtil.splitShorts(rows[i][1], ",");
			// Box layout: number, x, y, w, h, item, count.
			short[] box = { GameUtil.parseShort(rows[i][0]), rect[0], rect[1], rect[2], rect[3], GameUtil.parseShort(rows[i][2]), GameUtil.parseShort(rows[i][3]) };
			// Boxes already opened are dropped at load, so reloading the scene cannot give them
			// again.
			if (!GameUtil.contains(SaveManager.openedBoxNums, box[0])) {
				boxes = GameUtil.append(boxes, box);
			}
		}
	}

	public static void update() {
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			short[] box = boxes[i];
			// Only the first box touched opens per update; the loop returns after removing it, so
			// overlapping boxes open on following frames.
			if (GameUtil.intersects(SaveManager.camera.getRectOfType(1), new short[] { box[1], box[2], box[3], box[4] })) {
				if (box[5] == 0) {
					SaveManager.teamMoney += box[6];
				} else {
					ItemInventory.addItem(box[5], box[6]);
				}
				GameCanvas.instance.battle.scene.addMessage("打开宝箱", 0);
				SaveManager.openedBoxNums = GameUtil.append(SaveManager.openedBoxNums, box[0]);
				// Copies everything except index i into an array one shorter.
				short[][] rest = new short[boxes.length - 1][];
				System.arraycopy(boxes, 0, rest, 0, i);
				System.arraycopy(boxes, i + 1, rest, i, rest.length - i);
				boxes = rest;
				return;
			}
		}
	}
}
