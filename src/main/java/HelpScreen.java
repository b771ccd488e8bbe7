/*
 * Shows the game help on two levels. State 0 lists topics read from the help section of
 * /data/help.txt. Confirming a topic switches to state 1, which shows its text in a scrolling
 * panel over the same area. Back in state 1 returns to the list, and back in state 0 fires the
 * frame's callback.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends UiFrame {

    private byte state;
    private ItemList helpList;
    private TextBox detailPanel;
    private String[] topics;
    private String[] contents;

    public HelpScreen() {

        String text = GameUtil.readText("/data/help.txt");
        String[][] entries = GameUtil.parseSection(text, "help:", "helpEnd", null, "\t");

        // Column 0 of each row is the topic title and column 1 its text, kept in parallel arrays
        // indexed by list position.
        for (byte i = 0; i < entries.length; ++i) {

            this.topics = GameUtil.append(this.topics, entries[i][0]);
            this.contents = GameUtil.append(this.contents, entries[i][1]);
        }

        // The list is inset 5 pixels past the inner left edge, with the same margin on the right.
        int listX = this.getInnerLeft() + 5;
        int listWidth = GameCanvas.instance.width - (listX << 1);

        byte startY = this.getLabelBottom();
        int listHeight = GameCanvas.instance.height - this.getLabelBottom() - this.getBottomMargin();
        this.helpList = new ItemList((byte) 1, listX, startY, listWidth, listHeight, 5, GameUtil.fontHeight + 10, 17);
        this.helpList.setItems(this.topics);
        this.detailPanel = new TextBox((byte) 1, listX, startY, listWidth, listHeight, 0);
    }

    public final void paintContent(Graphics g) {

        super.paintFrame(g);
        super.paintTitleBar(g);
        if (this.state == 0) {

            super.drawLabel(g, "游戏帮助");
            this.helpList.paint(g);
        } else if (this.state == 1) {

            super.drawLabel(g, this.topics[this.helpList.getSelectedIndex()]);
            this.detailPanel.paint(g);
            // The panel is advanced from paint, once per paint in state 1.
            this.detailPanel.update();
        }

        super.drawBottomBar(g, (byte) 2);
    }

    public final void handleKey(int keyCode) {

        if (this.state == 0) {

            if (keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE) {

                // The content is split on '|' and drawn in 0xFFFFFF (white).
                this.detailPanel.setText(this.contents[this.helpList.getSelectedIndex()], "|", 20, 16777215);
                this.state = 1;
                return;
            }

            if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {

                this.helpList.handleKey(keyCode, true);
                return;
            }

            if (keyCode == KeyCodes.backKey) {

                super.fireCallback();
            }
        } else if (this.state == 1 && keyCode == KeyCodes.backKey) {

            this.state = 0;
            // The panel is rewound before the list is shown again.
            this.detailPanel.rewind();
        }
    }
}
