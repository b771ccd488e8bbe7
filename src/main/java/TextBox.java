import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text panel. Style 1 scrolls by itself when the text is taller than the panel (one
 * pixel per update, pausing at both ends); style 3 is dialogue, revealed a few characters per
 * paint and shown a page at a time; style 4 is a system message revealed the same way.
 */
final class TextBox {
	private byte style;
	private int x;
	private int y;
	private int width;
	private int height;
	private int spacing;
	private Vector lines = new Vector();
	// per line: colour, outline colour (-1 none), anchor
	private Vector formats = new Vector();
	// style 1: pixels scrolled; style 3: first line of the page
	private int scroll;
	private int shown;
	private int pause;

	public TextBox(byte style, int x, int y, int w, int h, int spacing) {
		this.style = style;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.spacing = spacing;
	}

	public final void setText(String text, String delim, int anchor, int color) {
		setText(text, delim, anchor, color, -1);
	}

	public final void setText(String text, String delim, int anchor, int color, int outline) {
		lines.removeAllElements();
		formats.removeAllElements();
		// rewind also restarts the 20-update pause before scrolling.
		rewind();
		addLine(text, delim, anchor, color, outline);
	}

	public final void addLine(String text, String delim, int anchor, int color) {
		addLine(text, delim, anchor, color, -1);
	}

	public final void addLine(String text, String delim, int anchor, int color, int outline) {
		String[] wrapped = TextMessage.wrap(text, delim, width);
		for (int i = 0; i < wrapped.length; i++) {
			lines.addElement(wrapped[i]);
			formats.addElement(new int[] {color, outline, anchor});
		}
	}

	public final int getContentHeight() {
		return lines.size() * (GameUtil.fontHeight + spacing);
	}

	private int pageLines() {
		// Style 3 example: height 60, font 16, spacing 4 gives (60 + 4) / 20 = 3 lines. Other
		// styles take every line and leave the rest to the clip.
		return style == 3 ? Math.max(1, (height + spacing) / (GameUtil.fontHeight + spacing)) : lines.size();
	}

	private int pageChars() {
		int n = 0;
		for (int i = scroll; i < lines.size() && i < scroll + pageLines(); i++) {
			n += TextMessage.length((String) lines.elementAt(i));
		}
		return n;
	}

	public final void paint(Graphics g) {
		int step = GameUtil.fontHeight + spacing;
		g.setClip(x, y, width, height);
		int first = style == 1 ? 0 : scroll;
		// left is the reveal budget in visible characters; style 1 shows everything at once.
		int left = style == 1 ? Integer.MAX_VALUE : shown;
		for (int i = first; i < lines.size() && i < first + pageLines() && left > 0; i++) {
			String line = (String) lines.elementAt(i);
			int[] f = (int[]) formats.elementAt(i);
			int lineX = (f[2] & Graphics.HCENTER) != 0 ? x + width / 2 : ((f[2] & Graphics.RIGHT) != 0 ? x + width : x);
			int lineY = y + (i - first) * step - (style == 1 ? scroll : 0);
			// Lines wholly outside the panel are skipped; the clip trims partly visible ones.
			if (lineY + step > y && lineY < y + height) {
				TextMessage.drawLine(g, line, lineX, lineY, f[0], f[1], f[2], left);
			}
			// Counted even for skipped lines, so the reveal budget stays in step with the text.
			left -= TextMessage.length(line);
		}
		g.setClip(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
		// Every style but 1 reveals two characters per paint: a 30-character page takes 15 paints.
		if (style != 1 && shown < pageChars()) {
			shown += 2;
		}
	}

	/** Per-frame tick of the scrolling panel. */
	public final void update() {
		// Example: 10 lines of 16 pixels in a 100-pixel panel gives range 60. The text scrolls 60
		// pixels, pauses 20 updates, jumps back to 0, and pauses again.
		int range = getContentHeight() - height;
		if (style != 1 || range <= 0) {
			return;
		}
		if (pause > 0) {
			pause--;
		} else if (scroll < range) {
			scroll++;
			if (scroll == range) {
				pause = 20;
			}
		} else {
			scroll = 0;
			pause = 20;
		}
	}

	/** Rewinds the scroll and the reveal; the text stays. */
	public final void rewind() {
		scroll = 0;
		shown = 0;
		pause = 20;
	}

	public final boolean isComplete() {
		// True once the last page is reached and all its characters are shown.
		return scroll + pageLines() >= lines.size() && shown >= pageChars();
	}

	/** Dialogue: a key shows the rest of the page, or turns to the next page. */
	public final void handleKey(int key) {
		// The first key finishes the reveal and the next turns the page. On the last page a fully
		// shown key does nothing.
		if (shown < pageChars()) {
			shown = pageChars();
		} else if (scroll + pageLines() < lines.size()) {
			scroll += pageLines();
			shown = 0;
		}
	}
}
