import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends UiFrame {
    private byte vehicleType;
    private Image mapImage;
    private Image posMarkerImage;
    private Image vehicleImage;
    private Image sideArrowImage;
    private Image verticalArrowImage;
    private Image blackHornImage;
    private Image frameHornImage;
    private AnimatedSprite chooseAnimation;
    private byte selectedIndex;
    private int scrollX;
    private int scrollY;
    private int cursorX;
    private int cursorY;
    private int mapLeft;
    private int mapTop;
    private int viewWidth;
    private int viewHeight;

    public MapScreen(byte vehicleType) {
        this.vehicleType = vehicleType;
        this.sideArrowImage = Draw.loadImage(null, "/sys/ui_arrow_w.png", 2, true);
        this.verticalArrowImage = Draw.loadImage(null, "/sys/ui_arrow_h.png", 2, true);
        this.mapImage = Draw.loadImage(null, "/sys/ui_map.png", 2, true);
        this.posMarkerImage = Draw.loadImage(null, "/sys/ui_map_pos.png", 2, true);
        this.vehicleImage = Draw.loadImage(null, new StringBuffer().append("/sys/ui_map_veh").append(vehicleType).append(".png").toString(), 2, true);
        this.blackHornImage = Draw.loadImage(null, "/sys/ui_map_blackhorn.png", 2, true);
        this.frameHornImage = Draw.loadImage(null, "/sys/ui_map_framehorn.png", 2, true);
        this.chooseAnimation = Draw.loadSprite(null, "/sys/ui_map_choose.av", 2, true);
        // Offsets are taken from the frame's inner edges; the border drawn in paintContent fills
        // this margin.
        this.mapLeft = getInnerLeft() + 5 + 8;
        this.mapTop = getTitleBottom() + 5 + 7;
        // Shifting left by one applies the same margin on both sides.
        this.viewWidth = GameCanvas.instance.width - (this.mapLeft << 1);
        this.viewHeight = GameCanvas.instance.height - this.mapTop - getBottomMargin() - 15;
        // A view wider than the map shrinks to the map and is centred; a taller one shrinks and
        // moves down by half the difference.
        if (this.viewWidth > this.mapImage.getWidth()) {
            this.viewWidth = this.mapImage.getWidth();
            this.mapLeft = (GameCanvas.instance.width - this.viewWidth) / 2;
        }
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

    public final void paintContent(Graphics graphics) {
        MapScreen self = this;
        // Reset every frame; it is set only when no key is held and the cursor sits exactly on an
        // enabled location, and handleKey relies on it.
        self.selectedIndex = -1;
        // One direction per frame, checked left, right, up, then down, 3 px per frame.
        if (GameCanvas.isKeyDown(2)) {
            self.moveCursorX(-3);
        } else if (GameCanvas.isKeyDown(5)) {
            self.moveCursorX(3);
        } else if (GameCanvas.isKeyDown(1)) {
            self.moveCursorY(-3);
        } else if (GameCanvas.isKeyDown(6)) {
            self.moveCursorY(3);
        } else {
            // with no key held, the cursor snaps step by step onto a nearby location
            for (byte b = 0; b < BattleScene.uimapRects.length; b = (byte) (b + 1)) {
                if (StateCheck.isValid(BattleScene.uimapBounds[b]) && Math.abs(BattleScene.uimapRects[b][0] - self.cursorX) <= 15 && Math.abs(BattleScene.uimapRects[b][1] - self.cursorY) <= 15) {
                    if (self.cursorX < BattleScene.uimapRects[b][0]) {
                        self.moveCursorX(1);
                    } else if (self.cursorX > BattleScene.uimapRects[b][0]) {
                        self.moveCursorX(-1);
                    }
                    if (self.cursorY < BattleScene.uimapRects[b][1]) {
                        self.moveCursorY(1);
                    } else if (self.cursorY > BattleScene.uimapRects[b][1]) {
                        self.moveCursorY(-1);
                    }
                    if (self.cursorX == BattleScene.uimapRects[b][0] && self.cursorY == BattleScene.uimapRects[b][1]) {
                        self.selectedIndex = b;
                    }
                }
            }
        }
        paintFrame(graphics);
        drawTitleBar(graphics, 8);
        Graphics g = graphics;
        MapScreen self1 = this;
        g.setColor(0);
        // Black outer border reaches 7 px past the view at the sides and 5 px above and below; the
        // coloured fill reaches 1 px and 3 px.
        g.fillRect(self1.mapLeft - 1 - 7, self1.mapTop - 2 - 5, self1.viewWidth + 2 + 14, self1.viewHeight + 4 + 10);
        g.setColor(6456990);
        g.fillRect(self1.mapLeft - 1, self1.mapTop - 3, self1.viewWidth + 2, self1.viewHeight + 6);
        Draw.clip(g, self1.mapLeft, self1.mapTop, self1.viewWidth, self1.viewHeight);
        MapScreen self2 = self1;
        // Keeps the cursor centred, clamped so the view never goes past the map edges.
        self1.scrollX = self2.cursorX - self2.viewWidth / 2;
        if (self2.scrollX < 0) {
            self2.scrollX = 0;
        } else if (self2.scrollX > self2.mapImage.getWidth() - self2.viewWidth) {
            self2.scrollX = self2.mapImage.getWidth() - self2.viewWidth;
            if (self2.scrollX < 0) {
                self2.scrollX = 0;
            }
        }
        self2.scrollY = self2.cursorY - self2.viewHeight / 2;
        if (self2.scrollY < 0) {
            self2.scrollY = 0;
        } else if (self2.scrollY > self2.mapImage.getHeight() - self2.viewHeight) {
            self2.scrollY = self2.mapImage.getHeight() - self2.viewHeight;
            if (self2.scrollY < 0) {
                self2.scrollY = 0;
            }
        }
        // From here on, drawing uses map pixels; the translate after the loop must undo exactly
        // this offset.
        g.translate(self1.mapLeft - self1.scrollX, self1.mapTop - self1.scrollY);
        g.drawImage(self1.mapImage, 0, 0, 20);
        g.setColor(1441773);
        g.drawLine(self1.cursorX, 0, self1.cursorX, self1.mapImage.getHeight());
        g.drawLine(0, self1.cursorY, self1.mapImage.getWidth(), self1.cursorY);
        for (byte b = 0; b < BattleScene.uimapRects.length; b = (byte) (b + 1)) {
            if (StateCheck.isValid(BattleScene.uimapBounds[b])) {
                if (GameCanvas.instance.battle.scene.getSceneWeight() == BattleScene.uimapIds[b]) {
                    // Anchor 3 is HCENTER|VCENTER. The player's own location shows the vehicle
                    // image and never gets the selection animation.
                    g.drawImage(self1.vehicleImage, BattleScene.uimapRects[b][0], BattleScene.uimapRects[b][1], 3);
                } else {
                    g.drawImage(self1.posMarkerImage, BattleScene.uimapRects[b][0], BattleScene.uimapRects[b][1], 3);
                    if (b == self1.selectedIndex) {
                        self1.chooseAnimation.setPosition(BattleScene.uimapRects[b][0], BattleScene.uimapRects[b][1]);
                        self1.chooseAnimation.paint(g);
                        // Advances every other frame, at half the paint rate.
                        if (GameCanvas.instance.frameCount % 2 == 0) {
                            self1.chooseAnimation.nextFrame(true);
                        }
                    }
                }
                // name label for locations near the cursor, kept inside the map
                if (Math.abs(BattleScene.uimapRects[b][0] - self1.cursorX) <= 15 && Math.abs(BattleScene.uimapRects[b][1] - self1.cursorY) <= 15) {
                    // Label sits 10 px right of the location and above it; it is pushed left to
                    // stay 3 px inside the right edge and at least 3 px from the top. Map 200, x
                    // 180, width 40 gives 157.
                    short labelX = (short) (BattleScene.uimapRects[b][0] + 10);
                    short labelW = (short) (GameUtil.font.stringWidth(BattleScene.uimapNames[b]) + 10);
                    short labelY = (short) (BattleScene.uimapRects[b][1] - 5 - GameUtil.fontHeight - 2);
                    short labelH = (short) (GameUtil.fontHeight + 2);
                    if (labelX + labelW > self1.mapImage.getWidth() - 3) {
                        labelX = (short) (self1.mapImage.getWidth() - labelW - 3);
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
        g.translate(-(self1.mapLeft - self1.scrollX), -(self1.mapTop - self1.scrollY));
        Draw.resetClip(g);
        // Frame corners are inset 7 px and 8 px from the view; MIDP anchors 20, 24, 36 and 40 pin
        // each image to its own corner.
        if (self1.frameHornImage != null) {
            g.drawImage(self1.frameHornImage, self1.mapLeft + 7, self1.mapTop + 8, 20);
            Draw.drawCorner(g, self1.frameHornImage, 2, self1.mapLeft + self1.viewWidth - 7, self1.mapTop + 8, 24);
            Draw.drawCorner(g, self1.frameHornImage, 1, self1.mapLeft + 7, self1.mapTop + self1.viewHeight - 8, 36);
            Draw.drawCorner(g, self1.frameHornImage, 3, self1.mapLeft + self1.viewWidth - 7, self1.mapTop + self1.viewHeight - 8, 40);
        }
        // Black corners sit on the exact view corners, drawn only when alphaFill is set.
        if (Config.alphaFill && self1.blackHornImage != null) {
            g.drawImage(self1.blackHornImage, self1.mapLeft, self1.mapTop, 20);
            Draw.drawCorner(g, self1.blackHornImage, 2, self1.mapLeft + self1.viewWidth, self1.mapTop, 24);
            Draw.drawCorner(g, self1.blackHornImage, 1, self1.mapLeft, self1.mapTop + self1.viewHeight, 36);
            Draw.drawCorner(g, self1.blackHornImage, 3, self1.mapLeft + self1.viewWidth, self1.mapTop + self1.viewHeight, 40);
        }
        // arrows show the directions in which the map can still scroll
        if (self1.scrollX > 0) {
            GameUtil.drawFrame(g, self1.sideArrowImage, self1.sideArrowImage.getWidth() / 2, self1.sideArrowImage.getHeight(), 0, self1.mapLeft + GameCanvas.instance.offset,
                    self1.mapTop + self1.viewHeight / 2, 10);
        }
        if (self1.scrollX < self1.mapImage.getWidth() - self1.viewWidth) {
            GameUtil.drawFrame(g, self1.sideArrowImage, self1.sideArrowImage.getWidth() / 2, self1.sideArrowImage.getHeight(), 1, self1.mapLeft + self1.viewWidth - GameCanvas.instance.offset,
                    self1.mapTop + self1.viewHeight / 2, 6);
        }
        if (self1.scrollY > 0) {
            GameUtil.drawFrame(g, self1.verticalArrowImage, self1.verticalArrowImage.getWidth(), self1.verticalArrowImage.getHeight() / 2, 0, self1.mapLeft + self1.viewWidth / 2,
                    self1.mapTop + GameCanvas.instance.offset, 33);
        }
        if (self1.scrollY < self1.mapImage.getHeight() - self1.viewHeight) {
            GameUtil.drawFrame(g, self1.verticalArrowImage, self1.verticalArrowImage.getWidth(), self1.verticalArrowImage.getHeight() / 2, 1, self1.mapLeft + self1.viewWidth / 2,
                    self1.mapTop + self1.viewHeight - GameCanvas.instance.offset, 17);
        }
        drawBottomBar(graphics, (byte) 1);
    }

    /**
     * The cursor may reach the map width itself, one past the last pixel column.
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
     * Same clamp as moveCursorX, allowing the full image height.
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
        if ((key == 8) || (key == KeyCodes.confirmKey)) {
            if ((this.selectedIndex >= 0) && (BattleScene.uimapIds[this.selectedIndex] != GameCanvas.instance.battle.scene.getSceneWeight())) {
                fireCallback();
                if (this.vehicleType == 1) {
                    // Drive entry uses the location's two link values, after which the panel is
                    // closed.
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
            fireCallback();
            GameCanvas.instance.battle.keyPressed(0);
        }
    }
}
