/*
 * Draws black bars at the top and bottom of the screen that grow 2 px per paint call up to a
 * eighth of the height, resuming the event manager once they are full. beginClose makes them
 * shrink back; at zero it resumes events again and drops the instance. show must come before
 * beginClose, which uses instance.
 */
import javax.microedition.lcdui.Graphics;

public final class CurtainTransition {
	private final byte maxBarHeight = (byte) (GameCanvas.instance.height / 8);
	private short barHeight;
	private boolean opening = true;
	private boolean finished;
	private static CurtainTransition instance;

	private CurtainTransition() {
	}

	public static void paint(Graphics g) {
		if (instance != null) {
			instance.paintUpdate(g);
		}
	}

	private void paintUpdate(Graphics g) {
		if (this.opening) {
			if (this.barHeight < this.maxBarHeight) {
				this.barHeight = (short) (this.barHeight + 2);
			} else if (!this.finished) {
				GameCanvas.instance.battle.eventManager.resume(0);
				this.finished = true;
			}
		} else if (this.barHeight > 0) {
			this.barHeight = (short) (this.barHeight - 2);
		} else {
			GameCanvas.instance.battle.eventManager.resume(0);
			instance = null;
		}

		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.instance.width, this.barHeight);
		g.fillRect(0, GameCanvas.instance.height - this.barHeight, GameCanvas.instance.width, this.barHeight);
	}

	public static void show() {
		instance = new CurtainTransition();
	}

	public static void beginClose() {
		instance.opening = false;
	}
}
