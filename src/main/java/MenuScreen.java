/*
 * Fixed-width menu box, centred on the screen, that holds a list of the given item strings;
 * painting, selection queries and keys all go to that list.
 */
import javax.microedition.lcdui.Graphics;

final class MenuScreen {
    private int x;
    private int y;
    private int width = GameUtil.charWidth * 4 + 40;
    private int height;
    private ItemList list;

    public MenuScreen(String[] items) {
        this.x = (GameCanvas.instance.width - this.width) / 2;
        // Allows one font line per item, 2 px between lines and 10 px of padding above and below:
        // 3 items in a 12 px font give 36+4+20 = 60.
        this.height = GameUtil.fontHeight * items.length + 2 * (items.length - 1) + 20;
        this.y = (GameCanvas.instance.height - this.height) / 2;
        this.list = new ItemList((byte) 0, this.x + 5, this.y + 10, this.width - 10, this.height - 20, 2, GameUtil.fontHeight, 17);
        this.list.setItems(items);
    }

    public final void paint(Graphics graphics) {
        Draw.drawFrame(graphics, 2, this.x, this.y, this.width, this.height);
        this.list.paint(graphics);
    }

    public final int getSelectedIndex() {
        return this.list.getSelectedIndex();
    }

    public final String getSelectedItem() {
        return this.list.getSelectedName();
    }

    public final void handleKey(int key, boolean wrap) {
        this.list.handleKey(key, wrap);
    }
}
