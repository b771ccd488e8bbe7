import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical list with key selection and scrolling. Styles: 0 plain text rows, 1 boxed rows with a
 * highlight, 2 icon rows of items, 3 rows that are RowItems and draw themselves.
 */
final class ItemList {
	private byte style;
	int x;
	private int y;
	private int gap;
	private int anchor;
	// width is the row width and height the height of one row
	int width;
	int height;
	int rightInset;
	int pageSize;
	// top of the selected row on screen
	int cursorY;
	private Vector items = new Vector();
	private Vector ids = new Vector();
	private Vector icons = new Vector();
	private int selected;
	// first visible row
	private int top;
	private static Image levelOnImage;
	private static Image levelOffImage;

	public ItemList(byte style, int x, int y, int w, int h, int gap, int rowHeight, int anchor) {
		this.style = style;
		this.x = x;
		this.y = y;
		this.width = w;
		this.rightInset = w;
		this.height = rowHeight;
		this.gap = gap;
		this.anchor = anchor;
		// a last row needs no gap under it
		this.pageSize = Math.max(1, (h + gap) / (rowHeight + gap));
		this.cursorY = y;
	}

	public final void setItems(String[] texts) {
		clear();
		for (int i = 0; texts != null && i < texts.length; i++) {
			items.addElement(texts[i]);
		}
	}

	public final void addItem(RowItem item) {
		items.addElement(item);
	}

	/**
	 * Only name, id and icon are kept, and only style 2 reads ids and icons. Mixing this with
	 * addItem(RowItem) puts ids and icons out of step with items.
	 */
	public final void addItem(int type, int id, int count, String name, byte[] itemIcon, Object data) {
		items.addElement(name);
		ids.addElement(new Integer(id));
		icons.addElement(itemIcon);
	}

	public final void clear() {
		items.removeAllElements();
		ids.removeAllElements();
		icons.removeAllElements();
		selected = 0;
		top = 0;
		cursorY = y;
	}

	public final int size() {
		return items.size();
	}

	public final void paint(Graphics g) {
		// Only rows from top to top + pageSize - 1 are drawn.
		for (int i = top; i < items.size() && i < top + pageSize; i++) {
			if (i != selected) {
				paintRow(g, i);
			}
		}
		// the selected row last: a title row may finish its animation there and change the scene
		if (selected >= top && selected < items.size() && selected < top + pageSize) {
			paintRow(g, selected);
		}
	}

	private void paintRow(Graphics g, int i) {
		// Example: y 40, height 20, gap 5 and the third visible row gives 40 + 2 * 25 = 90.
		int rowY = y + (i - top) * (height + gap);
		boolean focus = i == selected;
		Object item = items.elementAt(i);
		if (style == 3) {
			((RowItem) item).draw(g, x, rowY, focus);
			return;
		}
		int textY = rowY;
		if (style == 1) {
			UiFrame.drawSelectBox(g, x, rowY, width, height, focus);
			textY += (height - GameUtil.fontHeight) / 2;
		} else if (style == 2) {
			drawCell(g, x, rowY, width, height, focus);
			// The icon is centred in a square as tall as the row, and the name starts after it at
			// x + height + 6.
			UiFrame.drawIcon(g, (byte[]) icons.elementAt(i), x + 2 + height / 2, rowY + height / 2, anchor, true);
			g.setColor(focus ? 0xFFFFFF : 0x62869E);
			g.drawString((String) item, x + height + 6, rowY + (height - GameUtil.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.setColor(focus ? (style == 0 ? 0xFFFF00 : 0xFFFFFF) : (style == 0 ? 0xFFFFFF : 0x62869E));
		// A centred anchor measures from the middle of the row; any other anchor sits 5 pixels in
		// from the left.
		int textX = (anchor & Graphics.HCENTER) != 0 ? x + width / 2 : x + 5;
		g.drawString((String) item, textX, textY, anchor);
	}

	/** Key 1 moves up, 6 down; wrap jumps between the ends. The page scrolls to keep the selection. */
	public final void handleKey(int key, boolean wrap) {
		// Keys other than up and down change nothing but still run scrollTo on the current row.
		int n = items.size();
		if (n == 0) {
			return;
		}
		if (key == Canvas.UP) {
			// Without wrap the selection stops at the first and last rows.
			selected = selected > 0 ? selected - 1 : (wrap ? n - 1 : 0);
		} else if (key == Canvas.DOWN) {
			selected = selected < n - 1 ? selected + 1 : (wrap ? 0 : n - 1);
		}
		scrollTo(selected);
	}

	/**
	 * An index outside the list is ignored and the selection stays. top moves only as far as
	 * needed: with pageSize 4 and top 0, selecting 5 gives top 2.
	 */
	public final void scrollTo(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		selected = index;
		if (selected < top) {
			top = selected;
		} else if (selected >= top + pageSize) {
			top = selected - pageSize + 1;
		}
		// This equals paintRow's rowY for the selected row.
		cursorY = y + (selected - top) * (height + gap);
	}

	public final int getTop() {
		return top;
	}

	public final int getSelectedIndex() {
		return selected;
	}

	public final String getSelectedName() {
		// Guards the empty list, which returns "" here and -1 from getSelectedId.
		if (selected >= items.size()) {
			return "";
		}
		Object item = items.elementAt(selected);
		return style == 3 ? ((RowItem) item).getLabel() : (String) item;
	}

	public final int getSelectedId() {
		if (selected >= items.size()) {
			return -1;
		}
		if (style == 3) {
			return ((RowItem) items.elementAt(selected)).getType();
		}
		// Styles 0 and 1 have no ids, so the row index serves as the id.
		return style == 2 ? ((Integer) ids.elementAt(selected)).intValue() : selected;
	}

	/** value rounded down to a whole number of steps above min */
	public static int alignToStep(int value, int min, int step) {
		// Example: alignToStep(17, 5, 5) = 5 + 12 / 5 * 5 = 15. step must not be 0. Below min the
		// result rounds up to min, because Java division truncates toward zero.
		return min + (value - min) / step * step;
	}

	static void drawCell(Graphics g, int x, int y, int w, int h, boolean selected) {
		UiFrame.drawSelectBox(g, x, y, w, h, selected);
	}

	static ItemList getLayout(ItemList list) {
		return list;
	}

	static Image getLevelOnImage(ItemList list) {
		levelOnImage = Draw.loadImage(levelOnImage, "/sys/ui_lv_on.png", 2, true);
		return levelOnImage;
	}

	static Image getLevelOffImage(ItemList list) {
		levelOffImage = Draw.loadImage(levelOffImage, "/sys/ui_lv_off.png", 2, true);
		return levelOffImage;
	}
}
