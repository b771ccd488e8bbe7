/*
 * Single line of black text pinned to a bottom corner of its parent panel. attach sets both the
 * component's 64 by 32 bounds and the point and anchor the text is drawn at.
 */
import javax.microedition.lcdui.Graphics;

public final class TextItem extends UiComponent {
    private String text;
    private short x;
    private short y;
    private int anchor;
    private byte mode;

    public TextItem(String text, byte mode) {
        super(false);
        this.text = text;
        this.mode = mode;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.drawString(this.text, this.x, this.y, this.anchor);
    }

    public final void attach(Bounds parent) {
        this.parent = parent;
        // mode 0 aligns to the bottom left corner, mode 1 to the bottom right
        if (this.mode == 0) {
            this.posX = 0;
            this.x = 4;
            // 36 is Graphics BOTTOM|LEFT, so x is the text's left edge; 40 below is BOTTOM|RIGHT,
            // so x there is its right edge.
            this.anchor = 36;
        } else if (this.mode == 1) {
            this.posX = (short) (parent.getPanelWidth() - 64);
            this.x = (short) (parent.getPanelWidth() - 4);
            this.anchor = 40;
        }
        this.posY = (short) (parent.getPanelHeight() - 32);
        this.width = 64;
        this.height = 32;
        // Places the text's bottom half the bar's spare height above the panel bottom, which
        // centres one font line in a bar of that height.
        this.y = (short) (parent.getPanelHeight() - (parent.getBarHeight() - GameUtil.fontHeight) / 2);
    }

    public final void setText(String text) {
        this.text = text;
    }
}
