/*
 * Draws a settings screen with up to two rows, music and sound effects. Each row shows a label, a
 * slider filled in proportion to a 0–100 volume, and a green on or red off marker. GameData flags
 * decide which rows appear, while the on/off state and volumes are read from and written to
 * SaveManager statics. paintContent both draws the screen and applies held left/right keys to the
 * selected row's volume. handleKey moves the selection, toggles the selected channel, or fires the
 * frame callback on back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VolumeSettingsScreen extends UiFrame {
    private Image highlightImage;
    private Image sliderTrack;
    private Image knob;
    private Image sliderTrackOff;
    private Image knobOff;
    private int margin;
    private int topY;
    private int itemWidth;
    private int itemHeight;
    private int textX;
    private int centerX;
    private int centerY;
    /**
     * Row under focus, where 0 is music and 1 is sound; up and down stay disabled while only one
     * row is visible, so this must point at a shown row.
     */
    private byte selectedIndex;

    public VolumeSettingsScreen() {
        this.highlightImage = Draw.loadImage(null, "/sys/ui_volume_h.png", 2, true);
        this.sliderTrack = Draw.loadImage(null, "/sys/ui_volume_s.png", 2, true);
        this.knob = Draw.loadImage(null, "/sys/ui_volume_pos.png", 2, true);
        // Alternate slider images, shown while the channel is switched off
        byte[] decoded = ByteUtil.decode(Draw.readResource("/sys/ui_volume_s.png", 2), null);
        this.sliderTrackOff = Image.createImage(decoded, 0, decoded.length);
        decoded = ByteUtil.decode(Draw.readResource("/sys/ui_volume_pos.png", 2), null);
        this.knobOff = Image.createImage(decoded, 0, decoded.length);
        this.margin = 12;
        // Rows span the width minus a margin on each side, e.g. 240 - 24 = 216.
        this.itemWidth = GameCanvas.instance.width - (this.margin << 1);
        this.topY = this.getLabelBottom();
        // Row height fits the taller of a text line and the slider plus 10 padding, e.g. font 16
        // and track 12 give 26.
        this.itemHeight = Math.max(GameUtil.fontHeight, this.sliderTrack.getHeight()) + 10;
        this.textX = this.margin + 10;
        this.centerY = this.topY + this.itemHeight / 2;
        this.centerX = GameCanvas.instance.width / 2;
        // With the music row hidden, the selection starts on the sound row.
        if (!GameData.musicEnabled && GameData.soundEnabled) {
            this.selectedIndex = 1;
        }
    }

    public final void paintContent(Graphics g) {
        this.paintFrame(g);
        this.paintTitleBar(g);
        this.drawLabel(g, "游戏设置");
        String[] volumeLabels = new String[]{"音乐", "音效"};
        boolean[] enabledFlags = new boolean[]{SaveManager.musicOn, SaveManager.soundOn};
        byte[] volumes = new byte[]{SaveManager.musicVolume, SaveManager.soundVolume};
        // Volume of the selected row, picked up in the loop and then adjusted by the key handling
        // after it; it stays 0 if the selected row is not drawn.
        byte currentVolume = 0;

        for(byte i = 0; i <= 1; ++i) {
            if (i == 0 && GameData.musicEnabled || i == 1 && GameData.soundEnabled) {
                String onOffLabel = "";
                int onOffColor = 0;
                byte volume = 0;
                // Row 1 sits itemHeight + 5 below row 0, e.g. 26 + 5 = 31 pixels.
                int rowOffset = (this.itemHeight + 5) * i;
                if (i == 0) {
                    onOffLabel = "开";
                    onOffColor = '\uff00';
                    volume = volumes[0];
                    if (!enabledFlags[0]) {
                        onOffLabel = "关";
                        onOffColor = 16711680;
                    }
                } else if (i == 1) {
                    onOffLabel = "开";
                    onOffColor = '\uff00';
                    volume = volumes[1];
                    if (!enabledFlags[1]) {
                        onOffLabel = "关";
                        onOffColor = 16711680;
                    }
                }

                if (i == this.selectedIndex) {
                    currentVolume = volume;
                }

                boolean selected;
                int textY;
                // Draws the row box and records focus, which also picks the white or muted label
                // colour.
                drawSelectBox(g, this.margin, this.topY + rowOffset, this.itemWidth, this.itemHeight, selected = i == this.selectedIndex);
                if (selected) {
                    g.setColor(16777215);
                } else {
                    g.setColor(6456990);
                }

                textY = this.centerY - GameUtil.fontHeight / 2;
                g.drawString(volumeLabels[i], this.textX, textY + rowOffset, 20);
                g.drawImage(this.highlightImage, this.centerX, this.centerY + rowOffset, 6);
                Image activeSliderTrack = this.sliderTrack;
                Image activeKnob = this.knob;
                if (!isChannelOn(i)) {
                    activeSliderTrack = this.sliderTrackOff;
                    activeKnob = this.knobOff;
                }

                // Only the track up to the volume is shown, e.g. a 100-pixel track at volume 50 is
                // clipped to 50 pixels; anchor 6 is LEFT|VCENTER, so the track starts at centerX.
                int clipWidth = this.sliderTrack.getWidth() * volume / 100;
                int clipHeight = this.sliderTrack.getHeight();
                Draw.clip(g, this.centerX, this.centerY + rowOffset - this.sliderTrack.getHeight() / 2, clipWidth, clipHeight);
                g.drawImage(activeSliderTrack, this.centerX, this.centerY + rowOffset, 6);
                // Reset before the knob and on/off text, or the track clip would cut them off.
                Draw.resetClip(g);
                // The knob travels over track width minus knob width, so it stays inside the
                // track; track 100, knob 10 and volume 50 place it 45 pixels right of centerX.
                g.drawImage(activeKnob, this.centerX + (this.sliderTrack.getWidth() - this.knob.getWidth()) * volume / 100, this.centerY + rowOffset, 6);
                g.setColor(onOffColor);
                g.drawString(onOffLabel, this.centerX + this.sliderTrack.getWidth() + 5, textY + rowOffset, 20);
            }
        }

        // Keys are polled on every paint, so holding one changes the volume by 2 per repaint, and
        // only while the selected channel is on.
        if (isChannelOn(this.selectedIndex)) {
            if (GameCanvas.isKeyDown(Canvas.LEFT)) {
                if (currentVolume > 0) {
                    currentVolume = (byte)(currentVolume - 2);
                }
            } else if (GameCanvas.isKeyDown(Canvas.RIGHT) && currentVolume < 100) {
                currentVolume = (byte)(currentVolume + 2);
            }

            if (this.selectedIndex == 0) {
                // Music volume goes through GameCanvas only when it changed, while sound volume is
                // just stored.
                if (SaveManager.musicVolume != currentVolume) {
                    GameCanvas.setMusicVolume(currentVolume);
                }
            } else if (this.selectedIndex == 1) {
                SaveManager.soundVolume = currentVolume;
            }
        }

        drawBottomBar(g, (byte)2);
    }

    private static boolean isChannelOn(int index) {
        boolean isOn = false;
        if (index == 0) {
            isOn = SaveManager.musicOn;
        } else if (index == 1) {
            isOn = SaveManager.soundOn;
        }

        return isOn;
    }

    public final void handleKey(int key) {
        if (key != KeyCodes.confirmKey && key != Canvas.FIRE) {
            if (key == Canvas.UP || key == Canvas.DOWN) {
                // With one row hidden there is nothing to move to, so the selection stays where
                // the constructor put it.
                if (!GameData.musicEnabled || !GameData.soundEnabled) {
                    return;
                }

                this.selectedIndex = (byte)Draw.stepIndex(this.selectedIndex, 0, 1, key, true);
                return;
            }

            if (key == KeyCodes.backKey) {
                this.fireCallback();
            }
        } else if (this.selectedIndex == 0) {
            SaveManager.musicOn = !SaveManager.musicOn;
            GameCanvas.refresh();
        } else if (this.selectedIndex == 1) {
            SaveManager.soundOn = !SaveManager.soundOn;
        }

    }
}
