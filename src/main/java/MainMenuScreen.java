/*
 * Runs the in-game system menu: a list whose entries depend on the game mode, the audio flags and
 * Config.storageOn, plus a page for the chosen entry. State 0 shows the list and state 1 shows
 * that page, and both paintContent and handleKey pick the page by the selected entry's text. The
 * help and settings screens are built once in the constructor, while a record page is built each
 * time its entry is chosen. call(), the Callback method this screen registers with those
 * sub-screens, sets the state back to 0 and drops the record page.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 【界面】游戏内系统菜单界面。
 */
public final class MainMenuScreen extends UiFrame implements Callback {
    /**
     * 0 while the menu list is shown, 1 while the page for the selected entry is shown.
     */
    private byte state;
    private ItemList menu;
    private TextBox creditsPanel;
    private VolumeSettingsScreen settingsScreen;
    private HelpScreen helpScreen;
    /**
     * Set only while a record page is open; call() sets it back to null.
     */
    private StorageReadPage recordScreen;

    public MainMenuScreen() {
        int panelUsableWidth;
        // The panel keeps the same margin on both sides: with width 240 and getInnerLeft() 20,
        // innerLeft is 30 and the width is 180.
        int innerLeft = this.getInnerLeft() + 10;
        panelUsableWidth = GameCanvas.instance.width - (innerLeft << 1);
        int panelTop = this.getTitleBottom() + 10;
        // The list runs from 10 pixels below the title bar to 10 pixels above the bottom margin.
        int panelHeight = GameCanvas.instance.height - panelTop - this.getBottomMargin() - 10;
        byte creditsTop = this.getLabelBottom();
        int creditsHeight = GameCanvas.instance.height - this.getBottomMargin() - this.getLabelBottom() - 5;
        String[] items = null;
        // Mode 2 adds the score-upload and challenge-time entries first; settings needs music or
        // sound on, storage needs Config.storageOn, and the last three entries are always added.
        if (SaveManager.isCurrentMode(2)) {
            items = GameUtil.append(items, "上传积分");
            items = GameUtil.append(items, "挑战时间");
        }
        if (GameData.musicEnabled || GameData.soundEnabled) {
            items = GameUtil.append(items, "游戏设置");
        }
        if (Config.storageOn) {
            items = GameUtil.append(items, "存储记录");
        }
        items = GameUtil.append(items, "游戏帮助");
        items = GameUtil.append(items, "制作人员");
        items = GameUtil.append(items, "回主菜单");
        this.menu = new ItemList((byte) 1, innerLeft, panelTop, panelUsableWidth, panelHeight, 5, GameUtil.fontHeight + 10, 17);
        this.menu.setItems(items);
        this.creditsPanel = new TextBox((byte) 1, innerLeft, creditsTop, panelUsableWidth, creditsHeight, 0);
        // Credits come from the chapter1 block of /data/chapter.txt, between content: and
        // contentEnd, with one box line per CRLF-separated line.
        String chapterText = GameUtil.readText("/data/chapter.txt");
        String contentInfo = GameUtil.section(chapterText, "chapter1:", "chapter1End");
        String[] contentLines = GameUtil.splitBetween(contentInfo, "content:", "contentEnd", "\r\n");
        for (int i = 0; i < contentLines.length; ++i) {
            this.creditsPanel.addLine(contentLines[i], "|", 17, 16777215);
        }
        // Both sub-screens get this screen as their callback.
        this.settingsScreen = new VolumeSettingsScreen();
        this.settingsScreen.setCallback(this);
        this.helpScreen = new HelpScreen();
        this.helpScreen.setCallback(this);
    }

    public final void paintContent(Graphics g) {
        this.paintFrame(g);
        this.drawTitleBar(g, 3);
        if (this.state == 0) {
            this.menu.paint(g);
            this.drawBottomBar(g, (byte) 2);
        } else if (this.state == 1) {
            // Both record modes fall through to recordScreen at the end; help and settings paint
            // their whole page themselves and skip this screen's bottom bar.
            if (!this.menu.getSelectedName().equals("读取记录")) {
                if (!this.menu.getSelectedName().equals("存储记录")) {
                    if (this.menu.getSelectedName().equals("游戏帮助")) {
                        this.helpScreen.paintContent(g);
                        return;
                    } else if (this.menu.getSelectedName().equals("游戏设置")) {
                        this.settingsScreen.paintContent(g);
                        return;
                    } else if (this.menu.getSelectedName().equals("制作人员")) {
                        this.drawLabel(g, "制作人员");
                        this.creditsPanel.paint(g);
                        // The credits box scrolls one step after painting on every frame.
                        this.creditsPanel.update();
                    } else {
                        short textY;
                        short textX;
                        // Any other selected entry draws only the frame and title bar.
                        if (!this.menu.getSelectedName().equals("挑战时间")) {
                            return;
                        }
                        // The current time is read again on every paint, so the time shown keeps
                        // moving.
                        String startTime = Draw.formatTime(ScoreManager.getStartTime());
                        String currentTime = Draw.formatTime(System.currentTimeMillis());
                        // If the label and start time fit in the screen width, they share a line
                        // and the current time goes two font lines lower; width 176 and text width
                        // 150 give x = 13. Otherwise the labels and times take separate lines at
                        // 0, 1, 3 and 4 font heights, centred on the start time's width.
                        boolean fitsOnOneLine = GameCanvas.instance.width > GameUtil.font.stringWidth("开始时间：" + startTime);
                        textY = this.getTitleBottom();
                        this.drawLabel(g, "挑战时间");
                        g.setColor(16777215);
                        if (fitsOnOneLine) {
                            textX = (short) ((GameCanvas.instance.width - GameUtil.font.stringWidth("开始时间：" + startTime)) / 2);
                            g.drawString("开始时间：" + startTime, textX, textY, 20);
                            g.drawString("当前时间：" + currentTime, textX, textY + (GameUtil.fontHeight << 1), 20);
                        } else {
                            textX = (short) ((GameCanvas.instance.width - GameUtil.font.stringWidth(startTime)) / 2);
                            g.drawString("开始时间：", textX, textY, 20);
                            g.drawString(startTime, textX, textY + GameUtil.fontHeight, 20);
                            g.drawString("当前时间：", textX, textY + GameUtil.fontHeight * 3, 20);
                            g.drawString(currentTime, textX, textY + (GameUtil.fontHeight << 2), 20);
                        }
                    }
                    // Bottom bar 5 is drawn only for the credits and challenge-time pages.
                    this.drawBottomBar(g, (byte) 5);
                    return;
                }
            }
            this.recordScreen.paintContent(g);
        }
    }

    public final void handleKey(int keyCode) {
        if (this.state == 0) {
            if (keyCode == KeyCodes.confirmKey || keyCode == Canvas.FIRE) {
                if (this.menu.getSelectedName().equals("存储记录")) {
                    // Each visit builds a new StorageReadPage, mode 0 for storing and mode 1 for
                    // reading. call() drops it again.
                    this.recordScreen = new StorageReadPage((byte) 0);
                    this.recordScreen.setCallback(this);
                    this.state = 1;
                    return;
                }
                if (this.menu.getSelectedName().equals("读取记录")) {
                    this.recordScreen = new StorageReadPage((byte) 1);
                    this.recordScreen.setCallback(this);
                    this.state = 1;
                    return;
                }
                if (this.menu.getSelectedName().equals("上传积分")) {
                    // The upload runs through ScoreManager with a new UploadTask, and the menu
                    // stays in state 0.
                    ScoreManager.requestBestScore(new UploadTask());
                    return;
                }
                if (this.menu.getSelectedName().equals("游戏设置")) {
                    this.state = 1;
                    return;
                }
                if (this.menu.getSelectedName().equals("游戏帮助")) {
                    this.state = 1;
                    return;
                }
                if (this.menu.getSelectedName().equals("制作人员")) {
                    this.state = 1;
                    return;
                }
                if (this.menu.getSelectedName().equals("回主菜单")) {
                    // Returning to the main menu first asks for confirmation in an Alert; the
                    // state is left unchanged here.
                    Alert.show("确定回主菜单吗？", (byte) 2);
                    return;
                }
                if (this.menu.getSelectedName().equals("挑战时间")) {
                    this.state = 1;
                    return;
                }
            } else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
                this.menu.handleKey(keyCode, true);
                return;
            } else if (keyCode == KeyCodes.backKey) {
                // Back from the list hands control to this screen's own callback.
                this.fireCallback();
                return;
            }
        } else if (this.state == 1) {
            // In state 1, help and settings take every key, credits and challenge time react only
            // to back, and both record pages take every key and leave through call().
            if (this.menu.getSelectedName().equals("游戏帮助")) {
                this.helpScreen.handleKey(keyCode);
                return;
            }
            if (this.menu.getSelectedName().equals("制作人员")) {
                if (keyCode == KeyCodes.backKey) {
                    // Rewinding makes the credits start again from the top on the next visit.
                    this.creditsPanel.rewind();
                    this.state = 0;
                    return;
                }
            } else if (this.menu.getSelectedName().equals("游戏设置")) {
                this.settingsScreen.handleKey(keyCode);
                return;
            }
            if (!this.menu.getSelectedName().equals("存储记录")) {
                if (this.menu.getSelectedName().equals("读取记录")) {
                    this.recordScreen.handleKey(keyCode);
                    return;
                }
                if (this.menu.getSelectedName().equals("挑战时间") && keyCode == KeyCodes.backKey) {
                    this.state = 0;
                }
                return;
            }
            this.recordScreen.handleKey(keyCode);
        }
    }

    public final void call() {
        // Returns to the list and drops the record page, so the next visit builds a new one.
        this.state = 0;
        this.recordScreen = null;
    }
}
