import javax.microedition.lcdui.Graphics;

/**
 * Opening animation of a box: it grows from its anchor point (a corner, or the centre for 3) to
 * full size over a few frames. Style 1 is a speech bubble, 2 a choice box, 3 the shop's buy box.
 */
final class BubbleAnim {
	private static final int FRAMES = 4;
	private int style;
	private int x;
	private int y;
	private int width;
	private int height;
	private int anchor;
	private int frame;

	public BubbleAnim(int style, int x, int y, int w, int h, int anchor) {
		this.style = style;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.anchor = anchor;
	}

	public final void paint(Graphics g) {
		// Size grows in quarters: width 80 gives 20, 40, 60, 80 over frames 1 to 4.
		int w = width * frame / FRAMES;
		int h = height * frame / FRAMES;
		// Without RIGHT or LEFT the box grows from the horizontal centre; vertical works likewise.
		int bx = (anchor & Graphics.RIGHT) != 0 ? x + width - w : ((anchor & Graphics.LEFT) != 0 ? x : x + (width - w) / 2);
		int by = (anchor & Graphics.BOTTOM) != 0 ? y + height - h : ((anchor & Graphics.TOP) != 0 ? y : y + (height - h) / 2);
		// Boxes under 4 pixels are skipped, so frame 0 draws nothing.
		if (w >= 4 && h >= 4) {
			UiFrame.drawBorderedBox(g, bx, by, w, h, style == 1 ? 0x1E2A30 : 0x2F312F);
		}
		// Advances once per paint, so the opening speed follows the paint rate.
		if (frame < FRAMES) {
			frame++;
		}
	}

	public final boolean isFinished() {
		return frame >= FRAMES;
	}

	/** Starts the opening again for the next time the box is shown. */
	public final void close() {
		frame = 0;
	}
}
