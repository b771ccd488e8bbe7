import javax.microedition.lcdui.Graphics;

/**
 * 剧情对话画在战场最上层
 */
public final class PlotOverlay {
	public static void paint(Graphics g) {
		// Call this after the battlefield so the bubbles cover what was drawn before.
		ChatBubble.paint(g);
	}
}
