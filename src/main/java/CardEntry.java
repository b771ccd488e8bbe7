/*
 * Draws one row of the title scene's menus, reading everything it needs from its owning TitleScene
 * through static accessors. The owner's state picks the layout. State 2 draws the main list from
 * the item1 strips, where modes 1 and 2 also get a lock icon and may get an SMS icon. State 3
 * draws the sub list from the item2 strips, and in any other state nothing is drawn. A focused row
 * also gets a translucent highlight, the aim marker and the gun-and-bomb overlay.
 */
import javax.microedition.lcdui.Graphics;

final class CardEntry implements RowItem {

    private byte frameIndex;

    private byte type;

    private String label;

    private final TitleScene owner;

    /**
     * type is the mode number passed to isModeOpen; frameIndex selects this row's frame in the item
     * image strip.
     */
    public CardEntry(TitleScene owner, byte frameIndex, int type, String label) {

        this.owner = owner;
        this.frameIndex = frameIndex;
        // The int is narrowed to a byte, so a type above 127 wraps; that same byte later goes to
        // isModeOpen and the lock checks.
        this.type = (byte) type;
        this.label = label;
    }

    public final String getLabel() {

        return this.label;
    }

    public final short getType() {

        return this.type;
    }

    public final void draw(Graphics g, int x, int y, boolean focused) {

        if (TitleScene.getState(this.owner) == 2) {

            // Rows are centred horizontally: with x 20 and a list 200 wide, drawX is 120, and 17
            // (top, horizontal centre) is passed as the anchor at that point.
            int drawX = x + TitleScene.getMainList(this.owner).width / 2;
            if (focused) {

                // The highlight spans the full canvas width, not just the list, and is one list
                // row tall.
                Draw.fillAlphaRect(g, 0, y, GameCanvas.instance.width, TitleScene.getMainList(this.owner).height, 8624546, 70);
                // While the bomb is visible, the item frame, lock, SMS icon and aim are all
                // skipped and only paintGunAndBomb draws.
                if (!TitleScene.isBombVisible(this.owner)) {

                    // Each frame is the image height divided by the menu item count, so the strip
                    // must hold one frame per main menu item; pickImage chooses between the two
                    // selected strips by whether this row's mode is open.
                    GameUtil.drawFrame(g, UiFrame.pickImage(TitleScene.getItem1Selected(this.owner), TitleScene.getItem1SelectedAlt(this.owner), SaveManager.isModeOpen(this.type)), TitleScene.getItem1Selected(this.owner).getWidth(), TitleScene.getItem1Selected(this.owner).getHeight() / TitleScene.getMenuItemCount(this.owner), this.frameIndex, drawX, y, 17);
                    if (this.type == 1 || this.type == 2) {

                        // The lock strip holds two frames side by side (width / 2 each): frame 1
                        // when the mode is open, 0 otherwise. It is placed at the list's right
                        // edge and row mid-height, so with a 200-wide list and drawX 120 it is at
                        // x 220.
                        GameUtil.drawFrame(g, TitleScene.getLockImage(this.owner), TitleScene.getLockImage(this.owner).getWidth() / 2, TitleScene.getLockImage(this.owner).getHeight(), SaveManager.isModeOpen(this.type) ? 1 : 0, drawX + TitleScene.getMainList(this.owner).width / 2, y + TitleScene.getMainList(this.owner).height / 2, 6);
                    }

                    // The SMS icon sits one lock frame width past the lock, anchored left and
                    // vertically centred (6). For mode 1 it also needs SaveManager.passFlag,
                    // unlike mode 2 below.
                    if (GameData.vibrateOn && this.type == 1 && SaveManager.passFlag && !SaveManager.isModeOpen(1)) {

                        g.drawImage(TitleScene.getSmsImage(this.owner), drawX + TitleScene.getMainList(this.owner).width / 2 + TitleScene.getLockImage(this.owner).getWidth() / 2, y + TitleScene.getMainList(this.owner).height / 2, 6);
                    }

                    if (GameData.vibrateOn && this.type == 2 && !SaveManager.isModeOpen(2)) {

                        g.drawImage(TitleScene.getSmsImage(this.owner), drawX + TitleScene.getMainList(this.owner).width / 2 + TitleScene.getLockImage(this.owner).getWidth() / 2, y + TitleScene.getMainList(this.owner).height / 2, 6);
                    }

                    TitleScene.paintAim(this.owner, g, drawX, y + TitleScene.getMainList(this.owner).height / 2);
                }

                // This runs even while the bomb is visible. It gets two points at row mid-height:
                // one list width left of the centre, and the centre itself.
                TitleScene.paintGunAndBomb(this.owner, g, drawX - TitleScene.getMainList(this.owner).width, y + TitleScene.getMainList(this.owner).height / 2, drawX, y + TitleScene.getMainList(this.owner).height / 2);
            } else {

                // Unfocused rows use the item1 normal strips with the same frame math and the same
                // lock and SMS rules, but get no highlight, aim or overlay.
                GameUtil.drawFrame(g, UiFrame.pickImage(TitleScene.getItem1Normal(this.owner), TitleScene.getItem1NormalAlt(this.owner), SaveManager.isModeOpen(this.type)), TitleScene.getItem1Normal(this.owner).getWidth(), TitleScene.getItem1Normal(this.owner).getHeight() / TitleScene.getMenuItemCount(this.owner), this.frameIndex, drawX, y, 17);
                if (this.type == 1 || this.type == 2) {

                    GameUtil.drawFrame(g, TitleScene.getLockImage(this.owner), TitleScene.getLockImage(this.owner).getWidth() / 2, TitleScene.getLockImage(this.owner).getHeight(), SaveManager.isModeOpen(this.type) ? 1 : 0, drawX + TitleScene.getMainList(this.owner).width / 2, y + TitleScene.getMainList(this.owner).height / 2, 6);
                }

                if (GameData.vibrateOn && this.type == 1 && SaveManager.passFlag && !SaveManager.isModeOpen(1)) {

                    g.drawImage(TitleScene.getSmsImage(this.owner), drawX + TitleScene.getMainList(this.owner).width / 2 + TitleScene.getLockImage(this.owner).getWidth() / 2, y + TitleScene.getMainList(this.owner).height / 2, 6);
                }

                if (GameData.vibrateOn && this.type == 2 && !SaveManager.isModeOpen(2)) {

                    g.drawImage(TitleScene.getSmsImage(this.owner), drawX + TitleScene.getMainList(this.owner).width / 2 + TitleScene.getLockImage(this.owner).getWidth() / 2, y + TitleScene.getMainList(this.owner).height / 2, 6);
                }
            }
        } else if (TitleScene.getState(this.owner) == 3) {

            int drawX = x + TitleScene.getSubList(this.owner).width / 2;
            if (focused) {

                Draw.fillAlphaRect(g, 0, y, GameCanvas.instance.width, TitleScene.getSubList(this.owner).height, 8624546, 70);
                if (!TitleScene.isBombVisible(this.owner)) {

                    // The item2 strips are always split into 4 frames, whatever the menu item
                    // count, and sub-list rows never get a lock or SMS icon.
                    GameUtil.drawFrame(g, TitleScene.getItem2Selected(this.owner), TitleScene.getItem2Selected(this.owner).getWidth(), TitleScene.getItem2Selected(this.owner).getHeight() / 4, this.frameIndex, drawX, y, 17);
                    TitleScene.paintAim(this.owner, g, drawX, y + TitleScene.getSubList(this.owner).height / 2);
                }

                TitleScene.paintGunAndBomb(this.owner, g, drawX - TitleScene.getSubList(this.owner).width, y + TitleScene.getSubList(this.owner).height / 2, drawX, y + TitleScene.getSubList(this.owner).height / 2);
            } else {

                GameUtil.drawFrame(g, TitleScene.getItem2Normal(this.owner), TitleScene.getItem2Normal(this.owner).getWidth(), TitleScene.getItem2Normal(this.owner).getHeight() / 4, this.frameIndex, drawX, y, 17);
            }
        }
    }
}
