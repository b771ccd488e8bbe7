import javax.microedition.lcdui.Graphics;

/**
 * A list row that draws itself.
 */
public interface RowItem {
    short getType();

    String getLabel();

    void draw(Graphics g, int x, int y, boolean focused);
}
