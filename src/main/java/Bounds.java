/*
 * Shows a scrollable MIDP panel: a vertical list of UiComponent items between a top bar and a
 * bottom bar, with OK and back buttons, an optional centred hint box and a one-line input box
 * above the bottom bar. addItem builds the list, adding to contentHeight and focusing the first
 * selectable item. paint draws the items shifted by scrollOffset, then draws the bars, scroll
 * arrows, buttons and overlays on top of them. The key and pointer handlers change the scroll
 * offset and focus, and pass the activated component to the EventHandler given to setListener,
 * which must be set before input arrives.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Bounds {
	private final short panelWidth;
	private final short panelHeight;
	private final short barHeight;
	private final short itemStartY;
	/**
	 * Height of the scrollable band between the two bars, inside their margins.
	 */
	private final short itemAreaHeight;
	private short hintBoxX;
	private short hintBoxY;
	private short hintBoxWidth;
	private short hintBoxHeight;
	private final short itemMargin;
	private final Image logoImage;
	private final Image logoTitleImage;
	private final Image backImage;
	private final Image urlImage;
	private final Image bottomBackImage;
	private final MIDlet midlet;
	private EventHandler listener;
	private Vector items;
	private TextItem okButton;
	private TextItem backButton;
	private UiComponent focusItem;
	private String[] hintLines;
	private StringBuffer inputText;
	private String inputTitle;
	/**
	 * Sum of every added item's height plus 5 px for each item; paint, scrollBy and isAtBottom
	 * compare it with itemAreaHeight.
	 */
	private short contentHeight;
	/**
	 * Content-space y shown at the top of the item area; scrollBy keeps it between 0 and
	 * contentHeight - itemAreaHeight.
	 */
	private short scrollOffset;
	private boolean showLogo = true;
	private boolean showInputBox;
	private boolean showHintBox;
	private boolean showPayInfo;
	/**
	 * Screen y of the last press or drag, so each drag scrolls by the distance moved since the
	 * previous event.
	 */
	private int lastPointerY;

	public Bounds(MIDlet m, int w, int h) {
		this.logoImage = Draw.loadImage("/ui/topbar_logo.gf");
		this.logoTitleImage = Draw.loadImage("/ui/topbar_logo_title.gf");
		this.backImage = Draw.loadImage("/ui/topbar_back.gf");
		this.urlImage = Draw.loadImage("/ui/topbar_url.gf");
		this.bottomBackImage = Draw.loadImage("/ui/bottom_back.gf");
		this.panelWidth = (short) w;
		this.panelHeight = (short) h;
		this.inputText = new StringBuffer("");
		this.midlet = m;
		this.items = new Vector();
		this.barHeight = 29;
		this.itemMargin = 5;
		this.itemStartY = (short) (this.barHeight + this.itemMargin);
		// Shift binds looser than +, so this is h - ((29 + 5) << 1): a 320 px panel gives 320 - 68
		// = 252.
		this.itemAreaHeight = (short) (h - (this.barHeight + this.itemMargin << 1));
		this.okButton = new TextItem("确定", (byte) 0);
		this.backButton = new TextItem("返回", (byte) 1);
		this.okButton.attach(this);
		this.backButton.attach(this);
	}

	public final void setListener(EventHandler listener) {
		this.listener = listener;
	}

	public final void paint(Graphics g) {
		g.setFont(GameUtil.font);
		g.setClip(0, 0, this.panelWidth, this.panelHeight);
		g.setColor(4077616);
		g.fillRect(0, 0, this.panelWidth, this.panelHeight);
		// Items hold content coordinates, and shifting by -scrollOffset scrolls them. They are
		// drawn before the bars, so the bars cover anything scrolled outside the item area.
		g.translate(0, -this.scrollOffset);

		byte i;
		for (i = 0; i < this.items.size(); ++i) {
			((UiComponent) this.items.elementAt(i)).paint(g);
		}

		g.translate(0, this.scrollOffset);
		if (backImage != null) {
			for (int curX = 0; curX < panelWidth; curX += backImage.getWidth()) {
				g.drawImage(backImage, curX, 0, 20);
			}
		} else {
			g.setColor(15723495);
			g.fillRect(0, 0, panelWidth, barHeight);
		}

		if (showLogo && logoImage != null) {
			g.drawImage(logoImage, 4, 0, 20);
		}

		if (showPayInfo) {
			if (logoTitleImage != null) {
				g.drawImage(logoTitleImage, 4 + (logoImage != null ? logoImage.getWidth() : 0), 0, 20);
			} else {
				Draw.drawText(g, "支付信息", panelWidth / 2, (barHeight - GameUtil.fontHeight) / 2, 14698514, 16777215, 17);
			}
		}

		if (showLogo && panelWidth > 128 && urlImage != null) {
			g.drawImage(urlImage, panelWidth - 4, 0, 24);
		}

		if (bottomBackImage != null) {
			for (int curX = 0; curX < panelWidth; curX += bottomBackImage.getWidth()) {
				g.drawImage(bottomBackImage, curX, panelHeight, 36);
			}
		} else {
			g.setColor(15723495);
			g.fillRect(0, panelHeight - barHeight, panelWidth, barHeight);
		}

		// scroll arrows in the bottom bar, greyed out at either end
		int arrowX = panelWidth / 2;
		int arrowY = panelHeight - barHeight / 2;
		// Arrows are drawn only when the content is taller than the item area.
		if (contentHeight > itemAreaHeight) {
			if (scrollOffset == 0) {
				g.setColor(7368816);
			} else {
				g.setColor(0);
			}

			g.fillTriangle(arrowX, arrowY - 5, arrowX - 5, arrowY, arrowX + 5, arrowY);
			if (scrollOffset >= contentHeight - itemAreaHeight) {
				g.setColor(7368816);
			} else {
				g.setColor(0);
			}

			g.fillTriangle(arrowX, arrowY + 5, arrowX + 4, arrowY + 1, arrowX - 4, arrowY + 1);
		}

		this.okButton.paint(g);
		this.backButton.paint(g);
		// The hint box comes after the buttons, so it covers everything drawn before it. Its
		// bottom strip, one font height tall, carries the confirm label.
		if (showHintBox) {
			g.setColor(0);
			g.fillRect(hintBoxX - 1, hintBoxY - 1, hintBoxWidth + 2, hintBoxHeight + 2);
			g.setColor(15787389);
			g.fillRect(hintBoxX, hintBoxY, hintBoxWidth, hintBoxHeight);
			g.setColor(0);

			for (byte line = 0; line < hintLines.length; ++line) {
				g.drawString(hintLines[line], hintBoxX + 5, hintBoxY + 5 + GameUtil.fontHeight * line, 20);
			}

			g.setColor(16760131);
			g.fillRect(hintBoxX, hintBoxY + hintBoxHeight - GameUtil.fontHeight, hintBoxWidth, GameUtil.fontHeight);
			g.setColor(0);
			g.drawString("确定", panelWidth / 2, hintBoxY + hintBoxHeight, 33);
		}

		if (showInputBox) {
			short boxW = panelWidth;
			short boxH = GameUtil.fontHeight;
			short boxY = (short) (panelHeight - barHeight - GameUtil.fontHeight - 2);
			g.setColor(16777215);
			g.fillRect(0, boxY, boxW, boxH);
			g.setColor(11206656);
			g.drawString(inputTitle, panelWidth / 2, boxY, 17);
			g.drawString(inputText.toString(), panelWidth / 2 + GameUtil.font.stringWidth(inputTitle) / 2, boxY, 20);
			// animated dots: grow up to four, then start over
			if (inputText.length() < 4) {
				// One dot is added per paint call, so the animation speed follows the repaint
				// rate.
				inputText.append(".");
				return;
			}

			inputText = new StringBuffer("");
		}

	}

	/**
	 * Keys are ignored while the input box is open. While the hint box is open, only confirm or
	 * FIRE does anything: it dismisses the box, and the listener is not called.
	 */
	public final void handleKey(int key) {
		if (this.showInputBox) {
			return;
		}

		if (this.showHintBox) {
			if (key == KeyCodes.confirmKey || key == Canvas.FIRE) {
				this.showHintBox = false;
			}

			return;
		}

		int index;
		// Confirm reports the focused item, or okButton when nothing is focused. Back always
		// reports backButton.
		if (key != Canvas.UP && key != Canvas.DOWN) {
			if (key == KeyCodes.confirmKey) {
				if (this.focusItem != null) {
					this.listener.handle(this.focusItem);
				} else {
					this.listener.handle(this.okButton);
				}
			} else if (key == KeyCodes.backKey) {
				this.listener.handle(this.backButton);
			}

		} else {
			// Scrolling comes first, so the focus search below tests visibility at the new offset.
			if (key == Canvas.UP) {
				this.scrollBy(-GameUtil.fontHeight);
			} else if (key == Canvas.DOWN) {
				this.scrollBy(GameUtil.fontHeight);
			}

			// -1 when nothing is focused. In that case up finds nothing and down searches from
			// item 0.
			index = this.indexOfFocus();
			if (key == Canvas.UP) {
				// Focus moves to the nearest selectable item in that direction that lies wholly in
				// view. If there is none, focus stays put, even if that item has scrolled out of
				// view.
				for (int i = index - 1; i >= 0; --i) {
					UiComponent currentItem;
					if ((currentItem = (UiComponent) this.items.elementAt(i)).isSelectable() && this.isItemVisible(currentItem)) {
						this.setFocusItem(currentItem);
						return;
					}
				}

			} else if (key == Canvas.DOWN) {
				for (int i = index + 1; i <= this.items.size() - 1; ++i) {
					UiComponent currentItem;
					if ((currentItem = (UiComponent) this.items.elementAt(i)).isSelectable() && this.isItemVisible(currentItem)) {
						this.setFocusItem(currentItem);
						return;
					}
				}

			}
		}
	}

	public final void handlePointerPressed(int x, int y) {
		if (this.showInputBox) {
			return;
		}

		if (this.showHintBox) {
			this.showHintBox = false;
			return;
		}

		this.lastPointerY = y;
		if (this.okButton.containsPoint(x, y)) {
			if (this.focusItem != null) {
				this.listener.handle(this.focusItem);
			} else {
				this.listener.handle(this.okButton);
			}
		} else if (this.backButton.containsPoint(x, y)) {
			this.listener.handle(this.backButton);
		} else {
			for (byte i = 0; i < this.items.size(); ++i) {
				UiComponent item;
				// Buttons are hit-tested in screen coordinates and items in content coordinates,
				// hence y + scrollOffset. The first item in list order that contains the point
				// wins.
				if ((item = (UiComponent) this.items.elementAt(i)).containsPoint(x, y + this.scrollOffset)) {
					if (item.isSelectable()) {
						// A first tap on a selectable item only focuses it, and a second tap on
						// the focused item activates it. A non-selectable item is reported at
						// once.
						if (item.equals(this.focusItem)) {
							this.listener.handle(this.focusItem);
							return;
						}

						this.setFocusItem(item);
						return;
					}

					this.listener.handle(item);
					return;
				}
			}

		}
	}

	public final void handlePointerDragged(int y) {
		if (this.showInputBox) {
			return;
		}

		if (this.showHintBox) {
			return;
		}

		// Dragging upward lowers y and scrolls further down: lastPointerY 200 and y 180 give
		// scrollBy(20).
		this.scrollBy(this.lastPointerY - y);
		this.lastPointerY = y;
	}

	/**
	 * Does nothing when the content fits. Otherwise the offset is clamped to 0 through
	 * contentHeight - itemAreaHeight, for example 400 - 252 = 148.
	 */
	private void scrollBy(int y) {
		if (this.contentHeight > this.itemAreaHeight) {
			this.scrollOffset += y;
			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
				return;
			}

			if (this.scrollOffset > this.contentHeight - this.itemAreaHeight) {
				this.scrollOffset = (short) (this.contentHeight - this.itemAreaHeight);
				return;
			}
		}

	}

	public final void setPayInfoShown(boolean show) {
		this.showPayInfo = show;
	}

	/**
	 * Also true whenever the content fits. With contentHeight 100 and itemAreaHeight 252 the limit
	 * is -152, and the offset never goes below 0.
	 */
	public final boolean isAtBottom() {
		if (this.scrollOffset >= this.contentHeight - this.itemAreaHeight) {
			return true;
		}

		return false;
	}

	public final void setButtonLabels(String yes, String no) {
		this.okButton.setText(yes);
		this.backButton.setText(no);
	}

	public final void addItem(UiComponent item) {
		this.items.addElement(item);
		item.attach(this);
		this.contentHeight += item.getHeight();
		this.contentHeight += 5;
		if (this.focusItem == null && item.isSelectable()) {
			this.setFocusItem(item);
		}

	}

	public final int indexOfFocus() {
		return this.items.indexOf(this.focusItem);
	}

	public final void setFocusIndex(int index) {
		if (index >= 0 && index <= this.items.size() - 1) {
			this.setFocusItem((UiComponent) this.items.elementAt(index));
		} else {
			System.out.println(new StringBuffer("设置焦点的参考下标不存在 错误码：").append(index).toString());
		}
	}

	private void setFocusItem(UiComponent item) {
		// The old focus is unflagged before the new one is flagged, so this method leaves at most
		// one item marked focused.
		if (item.isSelectable()) {
			if (this.focusItem != null) {
				this.focusItem.setFocused(false);
			}

			item.setFocused(true);
			this.focusItem = item;
		} else {
			System.out.println("要设置为焦点的组件不可被操作");
		}

	}

	public final void clearItems() {
		// Scroll and focus are reset so a new list starts at the top; the hint and input box state
		// are left as they are.
		this.contentHeight = 0;
		this.scrollOffset = 0;
		this.items.removeAllElements();
		this.focusItem = null;
	}

	public final void showHint(String hint) {
		if (hint != null) {
			this.hintBoxX = 20;
			// For example, panelWidth 240 gives a 200 px box with text wrapped to 190 px. Three
			// lines at fontHeight 16 make a box 16 * 5 + 5 = 85 px tall, centred vertically. The
			// two extra font heights leave room for the confirm strip.
			this.hintBoxWidth = (short) (this.panelWidth - (this.hintBoxX << 1));
			this.hintLines = GameUtil.wrapText(hint, "|", this.hintBoxWidth - 10);
			this.hintBoxHeight = (short) (GameUtil.fontHeight * (this.hintLines.length + 2) + 5);
			this.hintBoxY = (short) ((this.panelHeight - this.hintBoxHeight) / 2);
			this.showHintBox = true;
		}

	}

	public final void showInputBox(String prompt) {
		// While this is set, handleKey and both pointer handlers return at once, so only
		// hideInputBox ends it.
		this.showInputBox = true;
		this.inputTitle = prompt;
	}

	public final void hideInputBox() {
		this.showInputBox = false;
		this.inputTitle = "";
	}

	public final short getItemMargin() {
		return this.itemMargin;
	}

	public final short getItemStartY() {
		return this.itemStartY;
	}

	public final short getPanelWidth() {
		return this.panelWidth;
	}

	public final short getPanelHeight() {
		return this.panelHeight;
	}

	public final short getContentHeight() {
		return this.contentHeight;
	}

	public final short getBarHeight() {
		return this.barHeight;
	}

	public final TextItem getOkButton() {
		return this.okButton;
	}

	public final TextItem getBackButton() {
		return this.backButton;
	}

	public final boolean isShowLogo() {
		return this.showLogo;
	}

	public final MIDlet getMidlet() {
		return this.midlet;
	}

	/**
	 * New buttons replace the old ones, so any labels set by setButtonLabels are lost. With swap
	 * set, the byte values are exchanged: okButton gets 1 and backButton gets 0.
	 */
	public final void resetButtons(boolean swap) {
		if (!swap) {
			this.okButton = new TextItem("确定", (byte) 0);
			this.backButton = new TextItem("返回", (byte) 1);
		} else {
			this.okButton = new TextItem("确定", (byte) 1);
			this.backButton = new TextItem("返回", (byte) 0);
		}

		this.okButton.attach(this);
		this.backButton.attach(this);
	}

	/**
	 * True only when the item lies wholly inside the item area in content coordinates. With offset
	 * 20, itemStartY 34 and itemAreaHeight 252, that means y 54 through 306.
	 */
	private boolean isItemVisible(UiComponent item) {
		return item != null && item.getPosY() >= this.itemStartY + this.scrollOffset
				&& item.getPosY() + item.getHeight() <= this.itemStartY + this.itemAreaHeight + this.scrollOffset;
	}
}
