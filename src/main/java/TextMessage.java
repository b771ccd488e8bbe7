import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A non-selectable block of text for the Bounds engine. Its statics lay out and draw text with
 * inline colour tags <0xRRGGBBtext>; TextBox and InfoPanel use them too.
 */
public final class TextMessage extends UiComponent {
	private String text;
	private String delim;
	private String[] lines;

	public TextMessage(String text, String delim) {
		super(false);
		this.text = text;
		this.delim = delim;
	}

	public final void paint(Graphics g) {
		// lines is set in attach, so attach must run before paint.
		for (int i = 0; i < lines.length; i++) {
			drawLine(g, lines[i], posX, posY + GameUtil.fontHeight * i, 0xFFFFFF, -1, Graphics.TOP | Graphics.LEFT, Integer.MAX_VALUE);
		}
	}

	public final void attach(Bounds panel) {
		parent = panel;
		posX = panel.getItemMargin();
		// Stacks this block below the items already in the panel.
		posY = (short) (panel.getItemStartY() + panel.getContentHeight());
		// The margin is taken off both sides.
		width = (short) (panel.getPanelWidth() - (panel.getItemMargin() << 1));
		lines = wrap(text, delim, width);
		height = (short) (lines.length * GameUtil.fontHeight);
	}

	/**
	 * Splits at delim, then breaks lines to the width. Tags do not count towards the width; a tag
	 * cut by a line break is closed at the end of the line and opened again on the next.
	 */
	static String[] wrap(String text, String delim, int width) {
		Vector out = new Vector();
		String[] parts = delim == null ? new String[] {text} : GameUtil.split(text, delim);
		for (int p = 0; p < parts.length; p++) {
			String part = parts[p];
			StringBuffer line = new StringBuffer();
			String tag = null;
			int w = 0;
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				// A tag is "<0x" plus six hex digits, nine characters in all. One shorter near the
				// end of the part stays plain text, and so does a second "<0x" inside an open tag.
				if (tag == null && part.startsWith("<0x", i) && i + 9 <= part.length()) {
					tag = part.substring(i, i + 9);
					line.append(tag);
					// Adding 8 plus the loop's increment skips all nine tag characters.
					i += 8;
					continue;
				}
				if (tag != null && c == '>') {
					tag = null;
					line.append(c);
					continue;
				}
				int cw = GameUtil.font.charWidth(c);
				// w > 0 keeps a character wider than the limit on a line of its own instead of
				// leaving an empty line before it.
				if (w + cw > width && w > 0) {
					// Example: "<0xFF0000abcdef>" broken after "abc" becomes "<0xFF0000abc>" and
					// "<0xFF0000def>".
					out.addElement(line.append(tag != null ? ">" : "").toString());
					line = new StringBuffer(tag != null ? tag : "");
					w = 0;
				}
				line.append(c);
				w += cw;
			}
			// Every part yields at least one line, even an empty one.
			out.addElement(line.toString());
		}
		String[] lines = new String[out.size()];
		out.copyInto(lines);
		return lines;
	}

	/** Visible characters of a line, tags left out. */
	static int length(String line) {
		return strip(line, Integer.MAX_VALUE).length();
	}

	private static String strip(String line, int limit) {
		StringBuffer sb = new StringBuffer();
		boolean inTag = false;
		// Stops once limit visible characters are collected.
		for (int i = 0; i < line.length() && sb.length() < limit; i++) {
			if (!inTag && line.startsWith("<0x", i) && i + 9 <= line.length()) {
				inTag = true;
				i += 8;
			} else if (inTag && line.charAt(i) == '>') {
				inTag = false;
			} else {
				sb.append(line.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Draws the first limit visible characters of a line, each tagged run in its colour. outline
	 * -1 draws plain text. Only the horizontal part of the anchor is used; text hangs from y.
	 */
	static void drawLine(Graphics g, String line, int x, int y, int color, int outline, int anchor, int limit) {
		// Width is measured on the limited visible text, so a centred or right-aligned line is
		// placed by what is actually drawn while it is revealed.
		int w = GameUtil.font.stringWidth(strip(line, limit));
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		int runColor = color;
		boolean inTag = false;
		int shown = 0;
		StringBuffer run = new StringBuffer();
		// i runs up to line.length() inclusive so the last run is flushed.
		for (int i = 0; i <= line.length() && shown <= limit; i++) {
			boolean open = i < line.length() && !inTag && line.startsWith("<0x", i) && i + 9 <= line.length();
			boolean close = i < line.length() && inTag && line.charAt(i) == '>';
			// A run is drawn at each tag boundary, at the end of the line, and when the limit is
			// reached.
			if (open || close || i == line.length() || shown == limit) {
				x += drawRun(g, run.toString(), x, y, runColor, outline);
				run.setLength(0);
				if (open) {
					// A tag whose six characters are not hex throws NumberFormatException.
					runColor = Integer.parseInt(line.substring(i + 3, i + 9), 16);
					inTag = true;
					i += 8;
				} else if (close) {
					runColor = color;
					inTag = false;
				}
				if (shown == limit) {
					break;
				}
				continue;
			}
			run.append(line.charAt(i));
			shown++;
		}
	}

	private static int drawRun(Graphics g, String run, int x, int y, int color, int outline) {
		if (run.length() > 0) {
			if (outline < 0) {
				g.setColor(color);
				g.drawString(run, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				Draw.drawText(g, run, x, y, color, outline, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The run's width moves x on; an empty run adds nothing.
		return GameUtil.font.stringWidth(run);
	}
}
