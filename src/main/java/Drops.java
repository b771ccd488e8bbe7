import javax.microedition.lcdui.Graphics;

/**
 * 场景里摆放的掉落品：场景脚本的 "drop:" 段，每行 x,y、物品(0 为金钱)、数量、事件号。
 * 被拾取后事件记为完成，之后不再出现。
 */
public final class Drops {
	private static Actor picker;
	private static short[][] drops;

	/**
	 * Must be called before update, which reads the picker's rect.
	 */
	public static void attach(Actor actor) {
		picker = actor;
	}

	/**
	 * Each drop is {x, y, item, count, event}. Drops whose event is already finished are skipped.
	 * Rows are added to the current list, which load does not reset; clear() empties it.
	 */
	public static void load(short sceneId) {
		String[][] rows = GameUtil.parseSection(EventData.text(sceneId), "drop:", "dropEnd", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			short[] pos = GameUtil.splitShorts(rows[i][0], ",");
			short[] drop = { pos[0], pos[1], GameUtil.parseShort(rows[i][1]), GameUtil.parseShort(rows[i][2]), GameUtil.parseShort(rows[i][3]) };
			if (!GameUtil.contains(SaveManager.finishedEvents, drop[4])) {
				drops = GameUtil.append(drops, drop);
			}
		}
	}

	public static void update() {
		for (int i = 0; drops != null && i < drops.length; i++) {
			short[] drop = drops[i];
			// The pickup box is 16 x 16 centred on the drop point.
			if (GameUtil.intersects(picker.getRectOfType(1), new short[] { (short) (drop[0] - 8), (short) (drop[1] - 8), 16, 16 })) {
				if (drop[2] == 0) {
					SaveManager.teamMoney += drop[3];
					GameCanvas.instance.battle.scene.addMessage("金钱 +" + drop[3], 0);
				} else {
					ItemInventory.addItem(drop[2], drop[3]);
					GameCanvas.instance.battle.scene.addMessage(GameData.itemNames[GameData.indexOfShort(GameData.itemIds, drop[2])] + " +" + drop[3], 0);
				}
				// Marking the event keeps the drop out of later loads. At most one drop is picked
				// per update, because the array is replaced and the loop returns.
				EventFlags.set(drop[4]);
				short[][] rest = new short[drops.length - 1][];
				System.arraycopy(drops, 0, rest, 0, i);
				System.arraycopy(drops, i + 1, rest, i, rest.length - i);
				drops = rest;
				return;
			}
		}
	}

	public static void paint(Graphics g, int viewX, int viewY) {
		for (int i = 0; drops != null && i < drops.length; i++) {
			int x = drops[i][0] - viewX;
			int y = drops[i][1] - viewY;
			if (drops[i][2] == 0) {
				g.setColor(0xFFD700);
				g.fillArc(x - 4, y - 4, 8, 8, 0, 360);
			} else {
				UiFrame.drawIcon(g, GameData.itemIcons[GameData.indexOfShort(GameData.itemIds, drops[i][2])], x, y, 3, true);
			}
		}
	}

	public static void clear() {
		drops = null;
	}
}
