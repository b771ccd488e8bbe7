import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The screen around PurchaseScreen2: it paints it and routes keys and pointer to it. When the
 * payment ends it shows the game canvas again and reports the result to its owner.
 */
final class PayDialog extends Canvas implements KeyHandler, Runnable {
	private PurchaseScreen2 screen;
	private KeyHandler owner;
	private boolean open;

	PayDialog(MIDlet midlet, int w, int h, boolean swapKeys, KeyHandler owner) {
		setFullScreenMode(true);
		this.owner = owner;
		this.screen = new PurchaseScreen2(midlet, w, h);
		this.screen.setInputEnabled(swapKeys);
	}

	public final void show(int priceFen, String productNo, String channelNo, String desc) {
		// productNo must be all digits, because it is parsed as the item id. The name passed on is
		// productNo and channelNo joined.
		screen.startPurchase(Integer.parseInt(productNo), productNo + channelNo, String.valueOf(priceFen), desc, this);
		// open is set before the thread starts; otherwise run would see false and exit at once.
		open = true;
		Main.disp.setCurrent(this);
		new Thread(this).start();
	}

	// replies arrive on other threads, so the dialog repaints on its own while it is up
	public final void run() {
		while (open) {
			repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		screen.paintScreen(g);
	}

	protected final void keyPressed(int keyCode) {
		screen.handleKeyPress(formKey(this, keyCode));
		repaint();
	}

	// up, down and fire become game actions as on the game canvas; soft keys stay raw
	static int formKey(Canvas canvas, int keyCode) {
		// Only negative, device-specific codes are mapped, so digits, '*' and '#' pass unchanged.
		// getGameAction throws IllegalArgumentException for an invalid code, and the raw code is
		// kept then.
		if (keyCode < 0) {
			try {
				int action = canvas.getGameAction(keyCode);
				if (action == UP || action == DOWN || action == FIRE) {
					return action;
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return keyCode;
	}

	protected final void pointerPressed(int x, int y) {
		screen.forwardPointer(x, y);
		repaint();
	}

	protected final void pointerDragged(int x, int y) {
		screen.handleDrag(x, y);
		repaint();
	}

	public final void onPaymentResult(int code, String message) {
		// Clearing open ends the repaint thread. The game canvas is current again before the owner
		// hears the result, so the owner may switch the display itself.
		open = false;
		GameCanvas.instance.busy = false;
		Main.disp.setCurrent(GameCanvas.instance);
		owner.onPaymentResult(code, message);
	}

	public final void showMessage(String orderNo) {
		owner.showMessage(orderNo);
	}
}
