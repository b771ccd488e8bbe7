import javax.microedition.lcdui.Graphics;

/** One line of text; text wider than the bar runs through it as a marquee. */
final class HintBar {
	private String text;
	private int x;
	private int y;
	private int width;
	private int height;
	private int color;
	private int background;
	private int anchor;
	private int shift;

	public HintBar(String text, int x, int y, int w, int h, int color, int background, int anchor) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.color = color;
		this.background = background;
		this.anchor = anchor;
	}

	public final void setText(String text) {
		// Setting the same text keeps the scroll position, so the text may be set every frame.
		if (!text.equals(this.text)) {
			this.text = text;
			shift = 0;
		}
	}

	/** background 0 leaves the bar transparent. */
	public final void draw(Graphics g) {
		if (background != 0) {
			g.setColor(background);
			g.fillRect(x, y, width, height);
		}
		g.setColor(color);
		int w = GameUtil.font.stringWidth(text);
		if (w <= width) {
			g.drawString(text, (anchor & Graphics.HCENTER) != 0 ? x + width / 2 : x, y, anchor);
			return;
		}
		g.setClip(x, y, width, height);
		// The text enters at the right edge and moves 2 px left per draw.
		g.drawString(text, x + width - shift, y, Graphics.TOP | Graphics.LEFT);
		// Restores the full screen, not any clip set before the call.
		g.setClip(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
		// Wraps once the text has left the bar: with width 100 and text width 150, shift runs from
		// 0 to 248.
		shift = (shift + 2) % (w + width);
	}
}
