/*
 * Shows one dialogue or choice bubble at a time over the battle scene, held in the static current
 * field. show() builds a bubble and stores it. paint() draws its opening animation and then its
 * text, tail, face or choice list, and handleKey() pages the text or moves and confirms the
 * choice. Closing goes through dismiss(), which resumes the battle's event manager with 3 and then
 * clears current; a confirmed choice is passed to onChoice just before that. Dialogue types 0 and
 * 1 both end up as kind 0 and differ only in the tail image they load.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 【UI】聊天气泡组件。
 */
public final class ChatBubble {
    /**
     * Bubble type: 0 or 1 on entry for dialogue and rewritten to 0 once built, or 2 for a choice
     * list; paint() and handleKey() only act on 0 and 2.
     */
    private byte kind;
    private short bubbleX;
    private short bubbleY;
    private short bubbleWidth;
    private short bubbleHeight;
    /**
     * True when the speaker stood inside the view, so a tail is drawn from the bubble toward
     * targetScreenX/targetScreenY.
     */
    private boolean hasTarget;
    /**
     * Frame index given to GameUtil.drawFrame: 1 (offset 36) and 0 (offset 40) put the bubble
     * above a speaker on the left or right half of the screen, 3 (offset 20) and 2 (offset 24) put
     * it below.
     */
    private byte tailDirection;
    private int tailOffset;
    /**
     * Speaker position on screen at head height, moved down by half the sprite bounds value when
     * the bubble sits below.
     */
    private short targetScreenX;
    private short targetScreenY;
    /**
     * Character id parsed from the text before the first dot; stays 0 when the text has no dot.
     */
    private short targetCharId;
    private String speakerName;
    private Image faceImage;
    private TextBox textPanel;
    private ItemList choiceMenu;
    private BubbleAnim bubbleAnim;
    private Image tailImage;
    /**
     * The single bubble on display, or null; paint and handleKey do nothing while it is null.
     */
    private static ChatBubble current;

    private ChatBubble(byte bubbleType, String[] payload) {
        int displayHeight;
        // Clears the canvas's pending bubble slot before the new bubble is set up.
        GameCanvas.instance.pendingBubble = null;
        this.kind = bubbleType;
        if (this.kind != 0 && this.kind != 1) {
            if (this.kind == 2) {
                // Choice bubbles are three text lines plus 10 pixels high, 3 pixels above the
                // bottom edge, with 3-pixel side margins; fontHeight 16 on a 240x320 screen gives
                // height 58, y 259 and width 234.
                this.bubbleHeight = (short)(GameUtil.fontHeight * 3 + 10);
                this.bubbleY = (short)(GameCanvas.instance.height - this.bubbleHeight - 3);
                this.bubbleX = 3;
                this.bubbleWidth = (short)(GameCanvas.instance.width - (this.bubbleX << 1));
                if (payload != null) {
                    // The list is inset 5 pixels inside the bubble on every side, so its width and
                    // height are 10 less than the bubble's.
                    this.choiceMenu = new ItemList((byte)0, this.bubbleX + 5, this.bubbleY + 5, this.bubbleWidth - 10, this.bubbleHeight - 10, 0, GameUtil.fontHeight, 17);
                    this.choiceMenu.setItems(payload);
                    this.kind = 2;
                } else {
                    System.out.println("选择内容为空！");
                    // dismiss() clears the current bubble, and show() does not store this
                    // half-built instance, which has no choice menu.
                    ChatBubble.dismiss();
                }
                // Animation type 2 is used for choice bubbles and type 1 for both dialogue
                // layouts.
                this.bubbleAnim = new BubbleAnim(2, this.bubbleX, this.bubbleY, this.bubbleWidth, this.bubbleHeight, 3);
            }
        } else {
            short speakerIdx;
            // The text may begin with "id." to name the speaker; only the first dot splits, so
            // "12.Go. Now." gives id 12 and the text "Go. Now.".
            String dialogText = payload[0];
            int dotIndex = dialogText.indexOf(".");
            if (dotIndex >= 0) {
                this.targetCharId = GameUtil.parseShort(dialogText.substring(0, dotIndex));
                // The id must be in BattleScene.roleIds to get a name; the face is looked up
                // separately in faceIds, and an empty faceFiles entry means no portrait.
                speakerIdx = GameData.indexOfShort(BattleScene.roleIds, this.targetCharId);
                dialogText = dialogText.substring(dotIndex + 1);
                if (speakerIdx >= 0) {
                    this.speakerName = BattleScene.getRoleName(this.targetCharId);
                    speakerIdx = GameData.indexOfShort(BattleScene.faceIds, this.targetCharId);
                    if (speakerIdx >= 0 && !BattleScene.faceFiles[speakerIdx].equals("")) {
                        this.faceImage = Draw.loadImage(null, "/face/" + BattleScene.faceFiles[speakerIdx], 0, true);
                    }
                }
            }
            if (dialogText == null) {
                System.out.println("对话内容为空！");
                ChatBubble.dismiss();
                return;
            }
            // 说话角色在屏幕范围内时，气泡带尾巴指向该角色
            boolean speakerOnScreen = false;
            // The bubble gets a tail only when the speaker's actor exists and lies inside the view
            // rectangle, edges included.
            Actor speakerActor = Battle.findActor(this.targetCharId);
            if (speakerActor != null) {
                short[] cameraPos = BattleScene.getViewOrigin();
                if (speakerActor.x >= cameraPos[0] && speakerActor.x <= cameraPos[0] + GameCanvas.instance.width &&
                    speakerActor.y >= cameraPos[1] && speakerActor.y <= cameraPos[1] + GameCanvas.instance.height) {
                    speakerOnScreen = true;
                }
            }
            if (speakerOnScreen) {
                // Tailed bubbles are two lines high plus 10, with 15-pixel side margins; bubbleY
                // is set again below to place the box above or below the speaker.
                this.bubbleHeight = (short)((GameUtil.fontHeight << 1) + 10);
                this.bubbleY = 0;
                this.bubbleX = 15;
                this.bubbleWidth = (short)(GameCanvas.instance.width - (this.bubbleX << 1));
                this.targetScreenX = BattleScene.toScreenX(speakerActor.x);
                this.targetScreenY = BattleScene.toScreenY(speakerActor.getHeadY());
                if (this.kind == 0) {
                    this.tailImage = Draw.loadImage(null, "/sys/chatcor.png", 1, true);
                } else if (this.kind == 1) {
                    this.tailImage = Draw.loadImage(null, "/sys/chatcor2.png", 1, true);
                }
                // Room needed above the speaker: the portrait height if there is one, otherwise
                // the bubble height.
                displayHeight = this.faceImage != null ? this.faceImage.getHeight() : this.bubbleHeight;
                // A speaker at x up to width/2 gets frame 1 or 3, otherwise 0 or 2; the bubble
                // goes above when half a tail height above the head still leaves that room. With
                // head y 100, tail height 20 and bubble height 42, 90 >= 42, so bubbleY = 100 - 10
                // - 42 + 1 = 49.
                if (this.targetScreenX <= GameCanvas.instance.width / 2) {
                    if (this.targetScreenY - this.tailImage.getHeight() / 2 >= displayHeight) {
                        this.tailDirection = 1;
                        this.tailOffset = 36;
                        this.bubbleY = (short)(this.targetScreenY - this.tailImage.getHeight() / 2 - this.bubbleHeight + 1);
                    } else {
                        this.tailDirection = 3;
                        this.tailOffset = 20;
                        // Below the speaker, the tail target moves down by half of sprite bounds
                        // index 3, and the bubble starts just under the tail.
                        this.targetScreenY += speakerActor.sprite.getBounds()[3] / 2;
                        this.bubbleY = (short)(this.targetScreenY + this.tailImage.getHeight() / 2 - 1);
                    }
                } else if (this.targetScreenY - this.tailImage.getHeight() / 2 >= displayHeight) {
                    this.tailDirection = 0;
                    this.tailOffset = 40;
                    this.bubbleY = (short)(this.targetScreenY - this.tailImage.getHeight() / 2 - this.bubbleHeight + 1);
                } else {
                    this.tailDirection = 2;
                    this.tailOffset = 24;
                    this.targetScreenY += speakerActor.sprite.getBounds()[3] / 2;
                    this.bubbleY = (short)(this.targetScreenY + this.tailImage.getHeight() / 2 - 1);
                }
                this.hasTarget = true;
                this.bubbleAnim = new BubbleAnim(1, this.bubbleX, this.bubbleY, this.bubbleWidth, this.bubbleHeight, this.tailOffset);
            } else {
                // An off-screen or unfound speaker gets the same bottom box as a choice bubble,
                // without a tail.
                this.bubbleHeight = (short)(GameUtil.fontHeight * 3 + 10);
                this.bubbleY = (short)(GameCanvas.instance.height - this.bubbleHeight - 3);
                this.bubbleX = 3;
                this.bubbleWidth = (short)(GameCanvas.instance.width - (this.bubbleX << 1));
                this.hasTarget = false;
                this.bubbleAnim = new BubbleAnim(1, this.bubbleX, this.bubbleY, this.bubbleWidth, this.bubbleHeight, 3);
            }
            StringBuffer content = new StringBuffer();
            // The speaker name, wrapped in the tag shown, is put before the text with a full-width
            // colon.
            if (this.speakerName != null) {
                content.append("<0xffff00" + this.speakerName + ">：");
            }
            content.append(dialogText);
            byte faceOffset = 0;
            byte faceWidth = 0;
            // With a portrait, the text box moves right by the portrait width and narrows by the
            // same amount, so the text starts beside the face.
            if (this.faceImage != null) {
                faceOffset = faceWidth = (byte)this.faceImage.getWidth();
            }
            this.textPanel = new TextBox((byte)3, this.bubbleX + faceOffset + 5, this.bubbleY, this.bubbleWidth - faceWidth - 10, this.bubbleHeight, 5);
            this.textPanel.addLine(content.toString(), "|", 20, 16448250, 1251875);
            // Both dialogue types are kind 0 from here on.
            this.kind = 0;
        }
    }

    public static void paint(Graphics g) {
        if (current != null) {
            ChatBubble bubble = current;
            // The open animation is drawn on every frame; the contents appear only after it
            // finishes.
            bubble.bubbleAnim.paint(g);
            if (bubble.bubbleAnim.isFinished()) {
                if (bubble.kind == 0) {
                    bubble.textPanel.paint(g);
                    if (bubble.hasTarget) {
                        // The tail frame is drawn about its centre and aimed at the speaker
                        // position worked out in the constructor.
                        GameUtil.drawFrame(g, bubble.tailImage, bubble.tailImage.getWidth() / 2, bubble.tailImage.getHeight() / 2, bubble.tailDirection, bubble.targetScreenX, bubble.targetScreenY, bubble.tailOffset);
                    }
                    if (bubble.faceImage != null) {
                        // Anchor 36 is BOTTOM|LEFT, so the portrait sits on the bubble's
                        // lower-left corner, one pixel inside.
                        g.drawImage(bubble.faceImage, bubble.bubbleX + 1, bubble.bubbleY + bubble.bubbleHeight - 1, 36);
                    }
                } else if (bubble.kind == 2) {
                    bubble.choiceMenu.paint(g);
                }
            }
        }
    }

    public static void handleKey(int key) {
        if (current != null) {
            ChatBubble bubble = current;
            // Keys are ignored until the open animation finishes.
            if (bubble.bubbleAnim.isFinished()) {
                if (bubble.kind == 0) {
                    if (key == KeyCodes.confirmKey || key == Canvas.FIRE || key == Canvas.KEY_NUM3) {
                        // Confirm presses go to the text box while it reports more text; only once
                        // it is complete does confirm close the bubble.
                        if (!bubble.textPanel.isComplete()) {
                            bubble.textPanel.handleKey(key);
                            return;
                        }
                        dismiss();
                    }
                } else if (bubble.kind == 2) {
                    // Up and down move the selection; keys other than these and the confirm keys
                    // are ignored.
                    if (key == Canvas.DOWN || key == Canvas.UP) {
                        bubble.choiceMenu.handleKey(key, true);
                    } else if (key == KeyCodes.confirmKey || key == Canvas.FIRE || key == Canvas.KEY_NUM3) {
                        if (GameCanvas.instance.battle.eventManager != null) {
                            // The selected choice text goes to the listener before dismiss(), so
                            // onChoice is always called before resume(3).
                            GameCanvas.instance.battle.eventManager.onChoice(bubble.choiceMenu.getSelectedName());
                        }
                        dismiss();
                    }
                }
            }
        }
    }

    public static void show(byte bubbleType, String[] payload) {
        // A new bubble replaces any current one without calling dismiss, so no resume(3) is sent
        // for the bubble it replaces.
        ChatBubble bubble = new ChatBubble(bubbleType, payload);
        // A choice bubble with no choices has dismissed itself while it was built.
        if (bubble.kind != 2 || bubble.choiceMenu != null) {
            current = bubble;
        }
    }

    public static boolean isActive() {
        return current != null;
    }

    private static void dismiss() {
        // resume(3) is sent before current is cleared, and only when the battle has an event
        // manager.
        if (GameCanvas.instance.battle.eventManager != null) {
            GameCanvas.instance.battle.eventManager.resume(3);
        }
        current = null;
    }
}
