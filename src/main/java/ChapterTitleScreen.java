import javax.microedition.lcdui.Graphics;

public final class ChapterTitleScreen {
	private TextBox textPanel;
	private int backgroundColor;
	private int scrollLimit;
	private int scrollY;
	private byte savedMode;
	private int logoGap;
	private AnimatedSprite logoAnim;
	private String copyrightText;
	private int holdMillis;
	private long holdStartTime;
	private static ChapterTitleScreen instance;

	private ChapterTitleScreen(String data) {
		this.backgroundColor = GameUtil.getInt(data, "bgColor");
		String[] lines = GameUtil.splitBetween(data, "content:", "contentEnd", "\r\n");
		this.textPanel = new TextBox((byte) 1, 0, 0, GameCanvas.instance.width, lines.length * GameUtil.fontHeight, 0);

		for (int i = 0; i < lines.length; ++i) {
			this.textPanel.addLine(lines[i], "|", 17, 16777215);
		}

		int contentBottom = 0 + this.textPanel.getContentHeight();
		this.logoGap = GameCanvas.instance.height / 2;
		int afterLogo = contentBottom + this.logoGap;
		this.logoAnim = Draw.loadSprite(null, "/data/logo.av", -1, true);
		// The logo is held on its last frame rather than played.
		this.logoAnim.setFrame(this.logoAnim.getAnimLength() - 1);
		this.logoAnim.setPosition(GameCanvas.instance.width / 2, this.textPanel.getContentHeight() + this.logoGap + this.logoAnim.getAnchors()[3] / 2);
		int afterLogoY = afterLogo + this.logoAnim.getAnchors()[3];
		this.copyrightText = "2011 示例工作室出品";
		int afterCopyright = afterLogoY + GameUtil.fontHeight;
		// scroll until the logo sits in the middle of the screen
		int scrollEnd = afterCopyright - (GameCanvas.instance.height / 2 + this.logoAnim.getAnchors()[3] / 2);
		// The content starts just below the screen.
		this.scrollY = GameCanvas.instance.height;
		// For example, with screen height 320, text height 100, getAnchors()[3] of 40 and
		// fontHeight 16: afterCopyright is 100 + 160 + 40 + 16 = 316, and scrollEnd is 316 - 180 =
		// 136, so scrolling stops at -136.
		this.scrollLimit = -scrollEnd;
		this.holdMillis = 2000;
	}

	public static void start(int chapter) {
		String chapterText = GameUtil.section(GameUtil.readText("/data/chapter.txt"), new StringBuffer().append("chapter").append(chapter).append(":").toString(),
				new StringBuffer().append("chapter").append(chapter).append("End").toString());
		if (chapterText != null) {
			instance = new ChapterTitleScreen(chapterText);
			instance.savedMode = GameCanvas.instance.battle.mode;
			GameCanvas.instance.battle.mode = 6;
		} else {
			GameCanvas.instance.battle.eventManager.resume(0);
		}
	}

	public static void paint(Graphics g) {
		if (instance != null) {
			instance.paintInstance(g);
		}
	}

	private void paintInstance(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
		Draw.clip(g, 0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
		g.translate(0, this.scrollY);
		this.textPanel.paint(g);
		this.logoAnim.paint(g);
		g.setColor(268435455);
		g.drawString(this.copyrightText, GameCanvas.instance.width / 2, this.logoAnim.y + this.logoAnim.getAnchors()[3] / 2, 17);
		g.translate(0, -this.scrollY);
		Draw.resetClip(g);
		if (this.scrollY > this.scrollLimit) {
			--this.scrollY;
			if (this.scrollY <= this.scrollLimit) {
				// The hold timer starts on the frame the limit is reached.
				this.holdStartTime = System.currentTimeMillis();
			}

		} else {
			if (System.currentTimeMillis() - this.holdStartTime >= this.holdMillis) {
				// Clearing instance stops the static paint from drawing this screen again before
				// the saved mode is restored.
				instance = null;
				GameCanvas.instance.battle.mode = this.savedMode;
				GameCanvas.instance.battle.eventManager.resume(0);
			}

		}
	}
}
