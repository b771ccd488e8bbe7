import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A labelled button; its height is that of the item background picture. */
final class ActionButton {
	private String label;
	private int x;
	private int y;
	private int width;
	private Image background;

	public ActionButton(String label, int x, int y, int w) {
		this.label = label;
		this.x = x;
		this.y = y;
		this.width = w;
		this.background = Draw.loadImage(background, "/sys/ui_item_bg_s.png", 2, true);
	}

	/**
	 * Label is centred in the button. Vertically it sits at half the spare height: picture 30 high
	 * and font 16 put it at y + 7.
	 */
	public final void paint(Graphics g, boolean enabled) {
		int h = background.getHeight();
		UiFrame.drawPanel(g, x, y, width, h, enabled);
		Draw.drawText(g, label, x + width / 2, y + (h - GameUtil.fontHeight) / 2, 0xFFFFFF, 0x131A23, Graphics.TOP | Graphics.HCENTER);
	}
}
