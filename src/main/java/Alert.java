import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Pop-ups drawn over every screen; GameCanvas paints them last and hands them the keys first.
 * Confirm dialogs carry an action: 2 back to the title, 4 the ranking, 5 the profile/login form,
 * 6 the "more games" page (which closes the game).
 */
public final class Alert {
	private static String[] lines;
	private static byte action;
	private static boolean confirm;
	private static boolean error;
	// timed pop-ups and toasts close themselves at this time; 0 waits for a key
	private static long closeAt;

	public static void show(String text) {
		open(text, (byte) 0, false, 0);
	}

	public static void show(String text, byte action) {
		open(text, action, true, 0);
	}

	public static void showError(String text) {
		open(text, (byte) 0, false, 0);
		// Set after open, because open always clears the error flag.
		error = true;
	}

	public static void showTimed(String text, int millis) {
		open(text, (byte) 0, false, millis);
	}

	public static void showToast(String text) {
		if (text != null) {
			open(text, (byte) 0, false, 1500);
		}
	}

	private static void open(String text, byte type, boolean ask, int millis) {
		action = type;
		confirm = ask;
		error = false;
		// 0 means the pop-up waits for a key. Otherwise it is an absolute time, e.g. showToast
		// closes at now + 1500.
		closeAt = millis > 0 ? System.currentTimeMillis() + millis : 0;
		lines = GameUtil.wrapText(text, "|", GameCanvas.instance.width - 40);
	}

	public static boolean isShowing() {
		// Timed pop-ups close lazily, when queried here, not by a timer.
		if (lines != null && closeAt > 0 && System.currentTimeMillis() >= closeAt) {
			lines = null;
		}
		return lines != null;
	}

	public static void paint(Graphics g) {
		// keys arrive on another thread and may close the pop-up while it is painted
		String[] text = lines;
		if (text == null) {
			return;
		}
		int w = GameCanvas.instance.width - 20;
		// An extra line for the 确定/取消 row is reserved only when waiting for a key. Three lines in
		// a 16-pixel font give 16 * 4 + 10 = 74.
		int h = GameUtil.fontHeight * (text.length + (closeAt > 0 ? 0 : 1)) + 10;
		int y = (GameCanvas.instance.height - h) / 2;
		UiFrame.drawBorderedBox(g, 10, y, w, h, error ? 0x5A1E1E : 0x2F312F);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < text.length; i++) {
			g.drawString(text[i], GameCanvas.instance.width / 2, y + 5 + GameUtil.fontHeight * i, Graphics.HCENTER | Graphics.TOP);
		}
		if (closeAt == 0) {
			g.setColor(0xB7FE13);
			g.drawString("确定", 15, y + h - 3, Graphics.BOTTOM | Graphics.LEFT);
			if (confirm) {
				g.drawString("取消", 5 + w, y + h - 3, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	public static void handleKey(int key) {
		boolean yes = key == KeyCodes.confirmKey || key == Canvas.FIRE;
		// Timed pop-ups ignore every key. Others close only on confirm, FIRE or back.
		if (closeAt > 0 || !yes && key != KeyCodes.backKey) {
			return;
		}
		lines = null;
		// Back closes without running the action. Plain messages never run one.
		if (!confirm || !yes) {
			return;
		}
		if (action == 2) {
			GameCanvas.instance.returnToMainMenu();
		} else if (action == 4) {
			ScoreManager.requestRanking(new UploadTask());
		} else if (action == 5) {
			ProfileScreen profile = new ProfileScreen(Main.self, GameCanvas.instance.width, GameCanvas.instance.height);
			GameCanvas.instance.transitioning = true;
			profile.refresh();
			Main.disp.setCurrent(profile);
		} else if (action == 6) {
			Main.self.openURL(Texts.storeUrl);
		}
	}
}
