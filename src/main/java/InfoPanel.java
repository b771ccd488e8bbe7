import javax.microedition.lcdui.Graphics;

/** Description box of the shop and weapon screens: a title line over text that scrolls by itself. */
final class InfoPanel {
	private int x;
	private int y;
	private int width;
	private String title = "";
	private TextBox text;

	public InfoPanel(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		// The text area sits one font line plus 4 pixels below the top, under the title and its
		// rule, with 5 pixels free on each side.
		this.text = new TextBox((byte) 1, x + 5, y + GameUtil.fontHeight + 4, w - 10, h - GameUtil.fontHeight - 6, 0);
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void clear() {
		text.setText("", null, Graphics.TOP | Graphics.LEFT, 0);
	}

	public final void setText(String lines, String delim) {
		text.setText(lines, delim, Graphics.TOP | Graphics.LEFT, 0xB2A88C);
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFD200);
		g.drawString(title, x + 5, y + 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x757776);
		g.drawLine(x + 5, y + GameUtil.fontHeight + 2, x + width - 5, y + GameUtil.fontHeight + 2);
		text.paint(g);
		// update runs after paint, so the text scrolls one step for each painted frame.
		text.update();
	}
}
