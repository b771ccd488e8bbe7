/*
 * Draws a one-line text button and places itself below a parent panel's existing content.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuButton extends UiComponent {

    private String text;

    public MenuButton(String label) {

        super(true);
        if (label == null) {

            label = "";
        }

        this.text = label;
    }

    public final void paint(Graphics g) {

        // Unfocused buttons get only a fill inset by 1 pixel; focused ones add a black 1-pixel
        // border under a different fill colour. The text is drawn top-centred.
        g.setColor(11119017);
        g.fillRect(super.posX + 1, super.posY + 1, super.width - 2, super.height - 2);
        if (super.focused) {

            g.setColor(0);
            g.fillRect(super.posX, super.posY, super.width, super.height);
            g.setColor(16760131);
            g.fillRect(super.posX + 1, super.posY + 1, super.width - 2, super.height - 2);
        }

        g.setColor(4077616);
        g.drawString(this.text, super.posX + super.width / 2, super.posY, 17);
    }

    public final void attach(Bounds parent) {

        super.parent = parent;
        super.posX = parent.getItemMargin();
        // Sits directly under the parent's current content, one font line tall, with the item
        // margin on both sides.
        super.posY = (short) (parent.getItemStartY() + parent.getContentHeight());
        super.width = (short) (parent.getPanelWidth() - (parent.getItemMargin() << 1));
        super.height = GameUtil.fontHeight;
    }
}
