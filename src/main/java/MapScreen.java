/*
 * Lets the player pick a destination on a scrollable map and travel there by the chosen vehicle.
 * The constructor loads the images, fits a view window to both the screen and the map, and starts
 * the cursor on the player's location. Each paintContent call first moves the cursor from a held
 * direction key, or snaps it toward a nearby valid location. It then recenters the scroll offset
 * on the cursor and draws the map, markers, labels, corner pieces and scroll arrows. handleKey
 * acts on selectedIndex as the latest paint left it, which is -1 unless the cursor sat exactly on
 * a valid location in that frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapScreen extends UiFrame {
    /**
     * Picks the vehicle image file; handleKey acts only on types 1 and 2.
     */
    private byte vehicleType;
    private Image mapImage;
    private Image posMarkerImage;
    private Image vehicleImage;
    private Image sideArrowImage;
    private Image verticalArrowImage;
    private Image blackHornImage;
    private Image frameHornImage;
    private AnimatedSprite chooseAnimation;
    /**
     * Index into the BattleScene uimap tables of the location under the cursor, or -1; rewritten
     * on every paint.
     */
    private byte selectedIndex;
    /**
     * Top-left of the visible part of the map in map image pixels, recomputed from the cursor on
     * every paint.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Cursor in map image pixels, held by the moveCursor methods between 0 and the image width or
     * height inclusive.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Screen position of the view window's top-left corner.
     */
    private int mapLeft;
    private int mapTop;
    /**
     * Size of the view window on screen; once the constructor ends it is never larger than the map
     * image.
     */
    private int viewWidth;
    private int viewHeight;

    public MapScreen(byte vehicleType) {
        this.vehicleType = vehicleType;
        this.sideArrowImage = Draw.loadImage(null, "/sys/ui_arrow_w.png", 2, true);
        this.verticalArrowImage = Draw.loadImage(null, "/sys/ui_arrow_h.png", 2, true);
        this.mapImage = Draw.loadImage(null, "/sys/ui_map.png", 2, true);
        this.posMarkerImage = Draw.loadImage(null, "/sys/ui_map_pos.png", 2, true);
        // For example, vehicle type 1 loads /sys/ui_map_veh1.png.
        this.vehicleImage = Draw.loadImage(null, new StringBuffer().append("/sys/ui_map_veh").append(vehicleType).append(".png").toString(), 2, true);
        this.blackHornImage = Draw.loadImage(null, "/sys/ui_map_blackhorn.png", 2, true);
        this.frameHornImage = Draw.loadImage(null, "/sys/ui_map_framehorn.png", 2, true);
        this.chooseAnimation = Draw.loadSprite(null, "/sys/ui_map_choose.av", 2, true);
        // The window is inset 13 px past the inner frame edge and 12 px below the title, which
        // leaves room for the border drawn around it.
        this.mapLeft = getInnerLeft() + 5 + 8;
        this.mapTop = getTitleBottom() + 5 + 7;
        // The width mirrors the left inset on the right side; the height leaves 15 px above the
        // bottom margin.
        this.viewWidth = GameCanvas.instance.width - (this.mapLeft << 1);
        this.viewHeight = GameCanvas.instance.height - this.mapTop - getBottomMargin() - 15;
        // A map narrower than the window shrinks the window and centres it horizontally on the
        // screen.
        if (this.viewWidth > this.mapImage.getWidth()) {
            this.viewWidth = this.mapImage.getWidth();
            this.mapLeft = (GameCanvas.instance.width - this.viewWidth) / 2;
        }
        // A shorter map is centred in the space the window had, so mapTop must move before
        // viewHeight is overwritten: with 200 px available and a 160 px image, mapTop moves down
        // 20 and viewHeight becomes 160.
        if (this.viewHeight > this.mapImage.getHeight()) {
            this.mapTop += (this.viewHeight - this.mapImage.getHeight()) / 2;
            this.viewHeight = this.mapImage.getHeight();
        }
        // start with the cursor on the player's current location
        for (byte b = 0; b < BattleScene.uimapRects.length; b = (byte) (b + 1)) {
            if (GameCanvas.instance.battle.scene.getSceneWeight() == BattleScene.uimapIds[b]) {
                moveCursorX(BattleScene.uimapRects[b][0]);
                moveCursorY(BattleScene.uimapRects[b][1]);
                break;
            }
        }
        GameCanvas.instance.pendingScreen = null;
    }

    public final void paintContent(Graphics g) {
        // Reset every frame, so a selection lasts only while the snap below lands exactly on a
        // location.
        this.selectedIndex = -1;
        // Handles one direction per frame, checked in the order left, right, up, down. A held key
        // moves the cursor 3 px and skips the snap, so nothing can be selected while moving.
        if (GameCanvas.isKeyDown(Canvas.LEFT)) {
            moveCursorX(-3);
        } else if (GameCanvas.isKeyDown(Canvas.RIGHT)) {
            moveCursorX(3);
        } else if (GameCanvas.isKeyDown(Canvas.UP)) {
            moveCursorY(-3);
        } else if (GameCanvas.isKeyDown(Canvas.DOWN)) {
            moveCursorY(3);
        } else {
            // with no key held, the cursor snaps step by step onto a nearby location
            for (byte b = 0; b < BattleScene.uimapRects.length; b = (byte) (b + 1)) {
                // Each valid location within 15 px on both axes nudges the cursor 1 px per axis,
                // in table order. Two locations 10 px either side cancel out: -1 then +1 leaves
                // the cursor where it was. If several match exactly, the last one in the table
                // wins.
                if (StateCheck.isValid(BattleScene.uimapBounds[b]) && Math.abs(BattleScene.uimapRects[b][0] - this.cursorX) <= 15 && Math.abs(BattleScene.uimapRects[b][1] - this.cursorY) <= 15) {
                    if (this.cursorX < BattleScene.uimapRects[b][0]) {
                        moveCursorX(1);
                    } else if (this.cursorX > BattleScene.uimapRects[b][0]) {
                        moveCursorX(-1);
                    }
                    if (this.cursorY < BattleScene.uimapRects[b][1]) {
                        moveCursorY(1);
                    } else if (this.cursorY > BattleScene.uimapRects[b][1]) {
                        moveCursorY(-1);
                    }
                    if (this.cursorX == BattleScene.uimapRects[b][0] && this.cursorY == BattleScene.uimapRects[b][1]) {
                        this.selectedIndex = b;
                    }
                }
            }
        }
        paintFrame(g);
        drawTitleBar(g, 8);
        g.setColor(0);
        // A black rectangle reaching 8 px past the window at the sides and 7 px at top and bottom,
        // overlaid by a coloured band reaching 1 px past the sides and 3 px past top and bottom.
        g.fillRect(this.mapLeft - 1 - 7, this.mapTop - 2 - 5, this.viewWidth + 2 + 14, this.viewHeight + 4 + 10);
        g.setColor(6456990);
        g.fillRect(this.mapLeft - 1, this.mapTop - 3, this.viewWidth + 2, this.viewHeight + 6);
        // Everything drawn until resetClip stays inside the view window.
        Draw.clip(g, this.mapLeft, this.mapTop, this.viewWidth, this.viewHeight);
        // Centres the cursor, clamped to 0..mapWidth-viewWidth. A 160 px window over a 400 px map
        // with the cursor at 380 gives 300, which is clamped to 240. The vertical offset below
        // follows the same rule.
        this.scrollX = this.cursorX - this.viewWidth / 2;
        if (this.scrollX < 0) {
            this.scrollX = 0;
        } else if (this.scrollX > this.mapImage.getWidth() - this.viewWidth) {
            this.scrollX = this.mapImage.getWidth() - this.viewWidth;
            if (this.scrollX < 0) {
                this.scrollX = 0;
            }
        }
        this.scrollY = this.cursorY - this.viewHeight / 2;
        if (this.scrollY < 0) {
            this.scrollY = 0;
        } else if (this.scrollY > this.mapImage.getHeight() - this.viewHeight) {
            this.scrollY = this.mapImage.getHeight() - this.viewHeight;
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        }
        // From here on, drawing uses map image coordinates, so locations and the crosshair are
        // placed by their map positions.
        g.translate(this.mapLeft - this.scrollX, this.mapTop - this.scrollY);
        // Anchor 20 is Graphics TOP|LEFT, which puts the image's corner at the map origin.
        g.drawImage(this.mapImage, 0, 0, 20);
        g.setColor(1441773);
        // The crosshair through the cursor spans the whole map; the clip keeps only the visible
        // part.
        g.drawLine(this.cursorX, 0, this.cursorX, this.mapImage.getHeight());
        g.drawLine(0, this.cursorY, this.mapImage.getWidth(), this.cursorY);
        for (byte b = 0; b < BattleScene.uimapRects.length; b = (byte) (b + 1)) {
            if (StateCheck.isValid(BattleScene.uimapBounds[b])) {
                if (GameCanvas.instance.battle.scene.getSceneWeight() == BattleScene.uimapIds[b]) {
                    // Anchor 3 is HCENTER|VCENTER, which centres the image on the location point.
                    // The player's own location shows the vehicle and is never highlighted.
                    g.drawImage(this.vehicleImage, BattleScene.uimapRects[b][0], BattleScene.uimapRects[b][1], 3);
                } else {
                    g.drawImage(this.posMarkerImage, BattleScene.uimapRects[b][0], BattleScene.uimapRects[b][1], 3);
                    if (b == this.selectedIndex) {
                        this.chooseAnimation.setPosition(BattleScene.uimapRects[b][0], BattleScene.uimapRects[b][1]);
                        this.chooseAnimation.paint(g);
                        // The highlight animation advances only on even frame counts, at half the
                        // paint rate.
                        if (GameCanvas.instance.frameCount % 2 == 0) {
                            this.chooseAnimation.nextFrame(true);
                        }
                    }
                }
                // name label for locations near the cursor, kept inside the map
                if (Math.abs(BattleScene.uimapRects[b][0] - this.cursorX) <= 15 && Math.abs(BattleScene.uimapRects[b][1] - this.cursorY) <= 15) {
                    // The label box sits 10 px right of the point with its bottom 5 px above it.
                    // It is as wide as the text plus 10 px and one font line plus 2 px tall.
                    short labelX = (short) (BattleScene.uimapRects[b][0] + 10);
                    short labelW = (short) (GameUtil.font.stringWidth(BattleScene.uimapNames[b]) + 10);
                    short labelY = (short) (BattleScene.uimapRects[b][1] - 5 - GameUtil.fontHeight - 2);
                    short labelH = (short) (GameUtil.fontHeight + 2);
                    // The box is pushed left to end 3 px inside the map's right edge, and down to
                    // start 3 px below its top.
                    if (labelX + labelW > this.mapImage.getWidth() - 3) {
                        labelX = (short) (this.mapImage.getWidth() - labelW - 3);
                    }
                    if (labelY < 3) {
                        labelY = 3;
                    }
                    g.setColor(1304792);
                    Draw.drawRect(g, labelX, labelY, labelW, labelH);
                    g.setColor(22392);
                    g.fillRect(labelX + 1, labelY + 1, labelW - 2, labelH - 2);
                    Draw.drawText(g, BattleScene.uimapNames[b], labelX + 5, labelY + 1, 16448250, 18499, 20);
                }
            }
        }
        // The translation is undone before the clip is reset, so the corner pieces and arrows
        // below use screen coordinates again.
        g.translate(-(this.mapLeft - this.scrollX), -(this.mapTop - this.scrollY));
        Draw.resetClip(g);
        if (this.frameHornImage != null) {
            // The same image goes unchanged at top-left and mirrored or rotated at the other three
            // corners, 7 to 8 px inside the window.
            g.drawImage(this.frameHornImage, this.mapLeft + 7, this.mapTop + 8, 20);
            Draw.drawCorner(g, this.frameHornImage, Sprite.TRANS_MIRROR, this.mapLeft + this.viewWidth - 7, this.mapTop + 8, 24);
            Draw.drawCorner(g, this.frameHornImage, Sprite.TRANS_MIRROR_ROT180, this.mapLeft + 7, this.mapTop + this.viewHeight - 8, 36);
            Draw.drawCorner(g, this.frameHornImage, Sprite.TRANS_ROT180, this.mapLeft + this.viewWidth - 7, this.mapTop + this.viewHeight - 8, 40);
        }
        if (Config.alphaFill && this.blackHornImage != null) {
            // The black corner pieces sit exactly on the window corners and are drawn only when
            // Config.alphaFill is set.
            g.drawImage(this.blackHornImage, this.mapLeft, this.mapTop, 20);
            Draw.drawCorner(g, this.blackHornImage, Sprite.TRANS_MIRROR, this.mapLeft + this.viewWidth, this.mapTop, 24);
            Draw.drawCorner(g, this.blackHornImage, Sprite.TRANS_MIRROR_ROT180, this.mapLeft, this.mapTop + this.viewHeight, 36);
            Draw.drawCorner(g, this.blackHornImage, Sprite.TRANS_ROT180, this.mapLeft + this.viewWidth, this.mapTop + this.viewHeight, 40);
        }
        // arrows show the directions in which the map can still scroll
        if (this.scrollX > 0) {
            // Each arrow is drawn with half the side image's width, or half the vertical image's
            // height, and frame 0 or 1 depending on direction. The canvas's arrowOffset shifts
            // them in from the window edge.
            GameUtil.drawFrame(g, this.sideArrowImage, this.sideArrowImage.getWidth() / 2, this.sideArrowImage.getHeight(), 0, this.mapLeft + GameCanvas.instance.arrowOffset,
                    this.mapTop + this.viewHeight / 2, 10);
        }
        // Uses the scroll clamp's upper bound, so the right arrow shows only while more map lies
        // to the right; the down arrow below works the same way.
        if (this.scrollX < this.mapImage.getWidth() - this.viewWidth) {
            GameUtil.drawFrame(g, this.sideArrowImage, this.sideArrowImage.getWidth() / 2, this.sideArrowImage.getHeight(), 1, this.mapLeft + this.viewWidth - GameCanvas.instance.arrowOffset,
                    this.mapTop + this.viewHeight / 2, 6);
        }
        if (this.scrollY > 0) {
            GameUtil.drawFrame(g, this.verticalArrowImage, this.verticalArrowImage.getWidth(), this.verticalArrowImage.getHeight() / 2, 0, this.mapLeft + this.viewWidth / 2,
                    this.mapTop + GameCanvas.instance.arrowOffset, 33);
        }
        if (this.scrollY < this.mapImage.getHeight() - this.viewHeight) {
            GameUtil.drawFrame(g, this.verticalArrowImage, this.verticalArrowImage.getWidth(), this.verticalArrowImage.getHeight() / 2, 1, this.mapLeft + this.viewWidth / 2,
                    this.mapTop + this.viewHeight - GameCanvas.instance.arrowOffset, 17);
        }
        drawBottomBar(g, (byte) 1);
    }

    /**
     * Clamps to 0..image width inclusive, so the cursor may sit one pixel past the last column:
     * with width 400, cursor 398 plus 3 gives 400.
     */
    private void moveCursorX(int delta) {
        this.cursorX += delta;
        if (this.cursorX > this.mapImage.getWidth()) {
            this.cursorX = this.mapImage.getWidth();
            return;
        }
        if (this.cursorX < 0) {
            this.cursorX = 0;
        }
    }

    /**
     * Same clamp on the vertical axis, against the image height.
     */
    private void moveCursorY(int delta) {
        this.cursorY += delta;
        if (this.cursorY > this.mapImage.getHeight()) {
            this.cursorY = this.mapImage.getHeight();
            return;
        }
        if (this.cursorY < 0) {
            this.cursorY = 0;
        }
    }

    /**
     * Key 8 and confirmKey both confirm. Only a snapped location other than the player's is acted on;
     * fireCallback runs before the move, and a vehicle type other than 1 or 2 does nothing more.
     */
    public final void handleKey(int key) {
        if ((key == Canvas.FIRE) || (key == KeyCodes.confirmKey)) {
            // The chosen location must be a different scene from the one the player is in.
            if ((this.selectedIndex >= 0) && (BattleScene.uimapIds[this.selectedIndex] != GameCanvas.instance.battle.scene.getSceneWeight())) {
                fireCallback();
                if (this.vehicleType == 1) {
                    // Vehicle 1 passes the location's link pair to DriveScreen.enter and then
                    // calls the battle object; vehicle 2 instead changes the scene to the
                    // location's spot entry.
                    DriveScreen.enter(BattleScene.uimapLinks[this.selectedIndex][0], BattleScene.uimapLinks[this.selectedIndex][1]);
                    GameCanvas.instance.battle.call();
                } else if (this.vehicleType == 2) {
                    GameCanvas.instance.battle.scene.changeScene(BattleScene.uimapSpots[this.selectedIndex]);
                }
            } else if (this.selectedIndex >= 0) {
                System.out.println("已经在这了！");
            } else {
                System.out.println("不可用的位置！");
            }
        } else if (key == KeyCodes.backKey) {
            // Back closes the map through the callback and then passes key 0 on to the battle
            // object.
            fireCallback();
            GameCanvas.instance.battle.keyPressed(0);
        }
    }
}
