/*
 * Framed screen that shows the about text in a text box below the title label. Each paint draws
 * the box and then updates it. The back key fires the frame's callback.
 */
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends UiFrame {
    private TextBox textView;

    public AboutScreen() {
        int left = getInnerLeft() + 5;
        // Leaves the same margin on both sides; the height runs from the label's bottom down to
        // the bottom margin.
        int width = GameCanvas.instance.width - (left << 1);
        byte top = getLabelBottom();
        int height = GameCanvas.instance.height - getLabelBottom() - getBottomMargin();
        this.textView = new TextBox((byte) 1, left, top, width, height, 2);
        this.textView.setText(Texts.aboutText, "\r\n", 20, 16777215);
    }

    public final void paintContent(Graphics graphics) {
        paintFrame(graphics);
        paintTitleBar(graphics);
        drawLabel(graphics, "关于我们");
        this.textView.paint(graphics);
        this.textView.update();
        drawBottomBar(graphics, (byte) 2);
    }

    public final void handleKey(int key) {
        if (key == KeyCodes.backKey) {
            fireCallback();
        }
    }
}
