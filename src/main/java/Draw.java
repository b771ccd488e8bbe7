import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resource loading through cache groups, and drawing helpers. What a group loaded stays cached
 * until clearCache releases the group (-1 is never released).
 * Bitmap digits come from /sys/ui_num_<style>.png: one row of 12 cells, 0-9, '/' and the sign
 * ('+' in style 5, '-' in style 6).
 */
public final class Draw {
    /**
     * Each digit cell is the digit sheet width / 12; the sheet is a single row of cells.
     */
    public static final byte DIGIT_WIDTH = 6;
    public static final int DEFAULT_HEIGHT = 8;
    public static final int bigDigitWidth = 12;
    public static final int bigDigitHeight = 16;

    private static Hashtable images = new Hashtable();
    private static Image[] digits = new Image[7];
    private static Random random = new Random();
    private static final byte[] FACING4 = {3, 0, 2, 1};
    private static final byte[] FACING8 = {3, 4, 0, 6, 2, 5, 1, 7};

    /* ---------- resources ---------- */

    public static byte[] readResource(String path) {
        // Returns null when the resource is missing or any read fails; otherwise the whole stream
        // is buffered in 1024-byte chunks until read returns 0 or less.
        try {
            InputStream in = Draw.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The group is ignored: nothing read here is cached.
     */
    public static byte[] readResource(String path, int group) {
        return readResource(path);
    }

    /**
     * The flag is ignored; same as readResource(path).
     */
    public static byte[] readResource(String path, boolean flag) {
        return readResource(path);
    }

    /**
     * Creates the group's table on first use, so clearCache(group) later drops every image loaded
     * under that group.
     */
    private static Hashtable groupOf(int group) {
        Integer key = new Integer(group);
        Hashtable h = (Hashtable) images.get(key);
        if (h == null) {
            h = new Hashtable();
            images.put(key, h);
        }
        return h;
    }

    // Uncached; null when missing or not an image (.gf files).
    public static Image loadImage(String path) {
        byte[] data = readResource(path);
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-null old is returned unchanged, so callers can pass their field and assign the result
     * back to load only once. A failed load is not cached, so a missing path is read again on each
     * call. The flag is ignored.
     */
    public static Image loadImage(Image old, String path, int group, boolean flag) {
        if (old != null) {
            return old;
        }
        Hashtable cache = groupOf(group);
        Image img = (Image) cache.get(path);
        if (img == null) {
            img = loadImage(path);
            if (img != null) {
                cache.put(path, img);
            }
        }
        return img;
    }

    // Each call gives a sprite of its own; AnimationLoader shares the parsed .av data per group.
    public static AnimatedSprite loadSprite(AnimatedSprite old, String path, int group, boolean flag) {
        if (old != null) {
            return old;
        }
        AnimatedSprite sprite = new AnimatedSprite();
        return sprite.loadSingle(path, "pics", group) ? sprite : null;
    }

    /**
     * The byte is boxed as an Integer of the same value, so it matches the key groupOf used.
     */
    public static void clearCache(byte group) {
        images.remove(new Integer(group));
        AnimationLoader.clear(group);
    }

    /**
     * Drops every image group, including -1, but leaves AnimationLoader data; the digits array
     * still holds its own images.
     */
    public static void clearCache() {
        images.clear();
    }

    /**
     * A null array gives an empty array, never null.
     */
    public static byte[] copyOf(byte[] a) {
        byte[] r = new byte[a == null ? 0 : a.length];
        if (a != null) {
            System.arraycopy(a, 0, r, 0, a.length);
        }
        return r;
    }

    public static short[] copyOf(short[] a) {
        short[] r = new short[a == null ? 0 : a.length];
        if (a != null) {
            System.arraycopy(a, 0, r, 0, a.length);
        }
        return r;
    }

    // One-time loads that the screens and the battle expect to have run.
    public static void loadCommonResources() {
        UiFrame.loadOrnament();
        BattleScene.loadImages();
        BattleRole.loadProButton();
        Actor.loadBloodEffect();
    }

    /* ---------- numbers, directions ---------- */

    public static int randomBetween(int min, int max) {
        // Both ends are inclusive: (3, 5) gives 3, 4 or 5. max must be at least min, or nextInt
        // gets a non-positive bound and throws.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * UP and LEFT step back, RIGHT and DOWN step forward, and other keys only clamp. Past an end,
     * wrap jumps to the other end: cur 0 in 0..4 with UP gives 4, or 0 without wrap.
     */
    public static int stepIndex(int cur, int min, int max, int key, boolean wrap) {
        if (key == Canvas.UP || key == Canvas.LEFT) {
            cur--;
        } else if (key == Canvas.RIGHT || key == Canvas.DOWN) {
            cur++;
        }
        if (cur < min) {
            cur = wrap ? max : min;
        } else if (cur > max) {
            cur = wrap ? min : max;
        }
        return cur;
    }

    /**
     * rects holds flat x, y, w, h groups of four, with the right and bottom edges exclusive. A
     * trailing incomplete group is ignored, and null gives false.
     */
    public static boolean hitTest(int x, int y, short[] rects) {
        for (int i = 0; rects != null && i + 3 < rects.length; i += 4) {
            if (x >= rects[i] && x < rects[i] + rects[i + 2] && y >= rects[i + 1] && y < rects[i + 1] + rects[i + 3]) {
                return true;
            }
        }
        return false;
    }

    // Facing 0 down, 1 up, 2 left, 3 right; angles 0 = +x, 90 = down.
    public static int toDirection(byte facing) {
        switch (facing) {
            case 0:
                return 90;
            case 1:
                return 270;
            case 2:
                return 180;
            default:
                return 0;
        }
    }

    /**
     * The angle is first normalised to 0..359, so -90 works as 270. Adding 45 rounds to the
     * nearest quarter: 300 gives index 3, which is facing 1 (up). The flag is ignored.
     */
    public static byte toFacing(int angle, boolean flag) {
        angle = (angle % 360 + 360) % 360;
        return FACING4[(angle + 45) / 90 % 4];
    }

    // Eight-way: 0-3 as above, then the diagonals 4 down-right, 5 up-left, 6 down-left, 7 up-right,
    // so that facing - 4 is a neighbouring four-way facing.
    public static byte toFacing(int angle) {
        // Adding 22 rounds to the nearest eighth: 30 gives index 1, which is facing 4
        // (down-right).
        angle = (angle % 360 + 360) % 360;
        return FACING8[(angle + 22) / 45 % 8];
    }

    // Fixed-point {dx, dy} of `step` pixels along `angle`.
    public static long[] getMoveVector(int angle, int step) {
        double r = Math.toRadians(angle);
        return new long[] {(long) (Math.cos(r) * step * 65536), (long) (Math.sin(r) * step * 65536)};
    }

    public static short[] loadSpriteData(short[] entry) {
        return entry;
    }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss. The month gets + 1 because Calendar months start at 0.
     */
    public static String formatTime(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(ms));
        StringBuffer sb = new StringBuffer();
        sb.append(c.get(Calendar.YEAR)).append('-');
        pad(sb, c.get(Calendar.MONTH) + 1).append('-');
        pad(sb, c.get(Calendar.DAY_OF_MONTH)).append(' ');
        pad(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
        pad(sb, c.get(Calendar.MINUTE)).append(':');
        return pad(sb, c.get(Calendar.SECOND)).toString();
    }

    /**
     * Pads to two digits only; values of 10 or more are appended as they are.
     */
    private static StringBuffer pad(StringBuffer sb, int v) {
        return (v < 10 ? sb.append('0') : sb).append(v);
    }

    public static String formatCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    /* ---------- drawing ---------- */

    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
        // Without alphaFill the rect is opaque and alpha is ignored.
        if (!Config.alphaFill) {
            g.setColor(rgb);
            g.fillRect(x, y, w, h);
            return;
        }
        // Checked only on the blended path, where a negative w would fail the row allocation.
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] row = new int[w];
        // alpha is a percentage: 70 gives 70 * 255 / 100 = 178 in the top byte.
        int argb = (alpha * 255 / 100) << 24 | (rgb & 0xFFFFFF);
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        // One row buffer drawn h times keeps the buffer at w ints instead of w * h.
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    public static void clip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void resetClip(Graphics g) {
        // Resets to the full canvas, not to any clip set before.
        g.setClip(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
    }

    /**
     * Outline copies are drawn first at one-pixel offsets, so the text itself ends on top.
     */
    public static void drawText(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
        if (Config.outline) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    // Soft-key labels: the left one anchored at its bottom left, the right one at its bottom right.
    public static void drawSoftKeys(Graphics g, String left, String right, int lx, int ly, int rx, int ry) {
        g.drawString(left, lx, ly, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, rx, ry, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h) {
        // Graphics.drawRect covers w + 1 by h + 1 pixels, so this outline covers exactly w by h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    // The whole image under a Sprite transform (2 mirror, 1 flip, 3 rotate 180).
    public static void drawCorner(Graphics g, Image img, int transform, int x, int y, int anchor) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    // A framed translucent panel.
    public static void drawFrame(Graphics g, int style, int x, int y, int w, int h) {
        // 70% black fill, then a grey outline; style is ignored.
        fillAlphaRect(g, x, y, w, h, 0, 70);
        g.setColor(0xC8C8C8);
        drawRect(g, x, y, w, h);
    }

    public static void drawFill(Graphics g, int x, int y, int w, int h, Image tile) {
        // The caller's clip is saved and restored, so tiles at the edges are cut to the area
        // without changing the clip.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int j = y; j < y + h; j += tile.getHeight()) {
            for (int i = x; i < x + w; i += tile.getWidth()) {
                g.drawImage(tile, i, j, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    private static Image digitImage(byte style) {
        // Loaded once per style into digits[] and the never-released group -1. style must be 0..6.
        return digits[style] = loadImage(digits[style], "/sys/ui_num_" + style + ".png", -1, false);
    }

    /**
     * Draws the absolute value. The sign cell (glyph 11) appears only for styles 5 and 6, whatever
     * the value's sign. The horizontal anchor is applied once to the whole width and then stripped
     * from each glyph; the vertical anchor passes through. With value 123, style 5 and 6-pixel
     * cells the width is 4 * 6 = 24, so HCENTER moves x left by 12.
     */
    public static void drawValue(Graphics g, byte style, int value, int x, int y, int anchor) {
        String s = String.valueOf(Math.abs(value));
        int signed = style == 5 || style == 6 ? 1 : 0;
        Image img = digitImage(style);
        int cw = img.getWidth() / 12;
        int w = (s.length() + signed) * cw;
        x = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
        if (signed == 1) {
            drawSymbol(g, style, 11, x, y, anchor & ~(Graphics.HCENTER | Graphics.RIGHT));
        }
        for (int i = 0; i < s.length(); i++) {
            // charAt - '0' maps a digit character to its cell 0-9.
            drawSymbol(g, style, s.charAt(i) - '0', x + (i + signed) * cw, y, anchor & ~(Graphics.HCENTER | Graphics.RIGHT));
        }
    }

    public static void drawSymbol(Graphics g, byte style, int glyph, int x, int y, int anchor) {
        Image img = digitImage(style);
        int cw = img.getWidth() / 12;
        int ch = img.getHeight();
        x = (anchor & Graphics.HCENTER) != 0 ? x - cw / 2 : (anchor & Graphics.RIGHT) != 0 ? x - cw : x;
        // BASELINE is treated as BOTTOM.
        y = (anchor & Graphics.VCENTER) != 0 ? y - ch / 2 : (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? y - ch : y;
        GameUtil.drawFrame(g, img, cw, ch, glyph, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
