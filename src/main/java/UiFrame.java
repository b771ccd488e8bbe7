/*
 * Base class for full-screen panels that draws the shared chrome: a dark background, an inset
 * frame with mirrored corner ornaments, a title bar showing one frame of a nine-frame title strip,
 * a bottom bar and a label strip. It also offers static helpers for boxes, stat bars, money,
 * paired numbers, progress bars and cached icons. Subclasses supply paintContent and handleKey and
 * place their content with getInnerLeft, getTitleBottom and getLabelBottom. loadOrnament must run
 * before any frame is constructed or a bottom bar is drawn, because the frame height and bar size
 * come from that image's height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 全屏界面框架基类：负责绘制背景、外框、标题栏、底栏等公共元素。
 * 子类在 {@link #paintContent(Graphics)} 中绘制自身内容。
 */
public abstract class UiFrame {

    /* 尺寸 */
    private static final byte BORDER = 4;
    private static final byte GAP = 2;

    /* 图片资源 */
    private Image cornerOrn, titleWord, titleOrnLeft, titleOrnRight,
            weaponWordImage, moneyImage;
    /**
     * Allocated on the first drawIcon with two slots per icon id, and kept until releaseIcons.
     */
    private static Image[] iconImages;          // 每个图标占 2 个槽位
    private static Image focusImage, orImage, bottomOrn;

    /* 回调 */
    private Callback callback;

    /* 框体几何信息 */
    private short originX, originY;     // 框左上角
    private short frameWidth;           // 框总宽
    private short frameHeight;          // 框总高

    public UiFrame() {
        /* 加载所有需要的资源 */
        cornerOrn = Draw.loadImage(cornerOrn, "/sys/ui_bgorn.png", 2, true);
        titleWord = Draw.loadImage(titleWord, "/sys/ui_titleword.png", 2, true);
        titleOrnLeft = Draw.loadImage(titleOrnLeft, "/sys/ui_titleorn_1.png", 2, true);
        titleOrnRight = Draw.loadImage(titleOrnRight, "/sys/ui_titleorn_2.png", 2, true);
        bottomOrn = Draw.loadImage(bottomOrn, "/sys/ui_ororn.png", 2, true);

        /* 布局 */
        originX = BORDER;
        originY = BORDER;
        // The frame leaves BORDER pixels free on the left, right and top; on a 240-pixel-wide
        // screen it is 232 wide.
        frameWidth = (short) (GameCanvas.instance.width - BORDER * 2);
        // The bottom keeps the ornament height plus three GAPs, 6 pixels, free for the bottom bar,
        // so orImage must already be loaded here.
        frameHeight = (short) (GameCanvas.instance.height - BORDER - getBottomMargin());
    }

    public final void setCallback(Callback c) {
        callback = c;
    }

    /** 触发回调 */
    public final void fireCallback() {
        // A missing callback is only logged; nothing is thrown.
        if (callback != null) {
            callback.call();
        } else {
            System.out.println("回调对象为空");
        }
    }

    /** 绘制框、背景、四个转角装饰 */
    public final void paintFrame(Graphics g) {
        /* 背景填充 */
        g.setColor(0x121711);
        g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);

        /* 外框 */
        g.setColor(0x818583);
        g.fillRect(originX, originY, frameWidth, frameHeight);
        g.setColor(0x353835);
        // The darker inner fill is inset 3 pixels at each side and 1 pixel at the top and bottom,
        // leaving the lighter outer fill visible as the frame border.
        g.fillRect(originX + 3, originY + 1, frameWidth - 6, frameHeight - 2);

        /* 四个角装饰 */
        g.drawImage(cornerOrn, originX, originY, Graphics.TOP | Graphics.LEFT);
        // The same image mirrored or rotated gives the other three corners, anchored to the matching
        // frame corner.
        Draw.drawCorner(g, cornerOrn, Sprite.TRANS_MIRROR, originX + frameWidth, originY, Graphics.TOP | Graphics.RIGHT);   // 上右
        Draw.drawCorner(g, cornerOrn, Sprite.TRANS_MIRROR_ROT180, originX, originY + frameHeight, Graphics.BOTTOM | Graphics.LEFT);  // 下左
        Draw.drawCorner(g, cornerOrn, Sprite.TRANS_ROT180, originX + frameWidth, originY + frameHeight, Graphics.BOTTOM | Graphics.RIGHT); // 下右
    }

    /** 返回内容区左边距 */
    public final short getInnerLeft() {
        // Matches the 3-pixel side inset of the inner fill drawn in paintFrame.
        return (short) (originX + 3);
    }

    /** 绘制默认标题（索引 3） */
    public final void paintTitleBar(Graphics g) {
        drawTitleBar(g, 3);
    }

    public final void drawTitleBar(Graphics g, int titleIndex) {
        /* 标题栏背景 */
        g.setColor(0x121711);
        // Three overlapping fills of shrinking height build the bar. The last dark fill covers the
        // first ornament-height rows, leaving a 3-pixel lighter line below it and a 2-pixel dark
        // line under that. The bar spans the screen width minus BORDER + 3 on each side.
        g.fillRect(BORDER + 3, 5, GameCanvas.instance.width - (BORDER + 3) * 2, titleOrnLeft.getHeight() + 5);
        g.setColor(0x576E5E);
        g.fillRect(BORDER + 3, 5, GameCanvas.instance.width - (BORDER + 3) * 2, titleOrnLeft.getHeight() + 3);
        g.setColor(0x121711);
        g.fillRect(BORDER + 3, 5, GameCanvas.instance.width - (BORDER + 3) * 2, titleOrnLeft.getHeight());

        /* 装饰 + 文字 */
        g.drawImage(titleOrnLeft, BORDER + 3, 5, Graphics.TOP | Graphics.LEFT);
        // The title image is a strip of nine equal frames side by side. The right ornament ends 12
        // pixels plus one frame width in from the bar's right end, which puts it 6 pixels left of
        // the title frame drawn 6 pixels in.
        g.drawImage(titleOrnRight, GameCanvas.instance.width - (BORDER + 3) - 12 - titleWord.getWidth() / 9,
                5 + titleOrnLeft.getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
        GameUtil.drawFrame(g, titleWord, titleWord.getWidth() / 9, titleWord.getHeight(), titleIndex,
                GameCanvas.instance.width - (BORDER + 3) - 6, 5 + titleOrnLeft.getHeight() / 2,
                Graphics.VCENTER | Graphics.RIGHT);
    }

    public final short getTitleBottom() {
        // With the fixed BORDER and GAP this is the title ornament height plus 10; with a 16-pixel
        // ornament the content starts at 26.
        return (short) (originY + GAP - 1 + titleOrnLeft.getHeight() + GAP + 3);
    }

    /**
     * 底部按钮栏，type 决定绘制哪些装饰。
     */
    public static void drawBottomBar(Graphics g, byte type) {
        // The bar is trimmed 2 pixels from the top and the bottom of the ornament band; with a
        // 30-pixel band on a 320-pixel screen it starts at 292 and is 26 high.
        short barY = (short) (GameCanvas.instance.height - getOrnamentHeight() + 2);
        short barH = (short) (getOrnamentHeight() - 4);

        /* 背景填充 */
        g.setColor(0x606663);
        g.fillRect(0, barY, GameCanvas.instance.width, barH);

        /* 顶部分隔线 */
        g.setColor(0x818583);
        g.drawLine(0, barY, GameCanvas.instance.width, barY);

        /* 按钮装饰 */
        if (type == 3 || type == 1 || type == 2) {
            // Types 1, 2 and 3 get this ornament with its right edge at the corner ornament's
            // width.
            g.drawImage(bottomOrn, (short) orImage.getWidth(), GameCanvas.instance.height, Graphics.BOTTOM | Graphics.RIGHT);
        }
        // Types 1, 2 and 5 get a mirrored copy starting the same width in from the right screen
        // edge.
        if (type == 5 || type == 1 || type == 2) {
            Draw.drawCorner(g, bottomOrn, Sprite.TRANS_MIRROR, GameCanvas.instance.width - (short) orImage.getWidth(),
                    GameCanvas.instance.height, Graphics.BOTTOM | Graphics.LEFT);
        }
        // The corner frames are drawn last, so they sit on top of the bar and its ornaments.
        drawOrnaments(g, type);
    }

    /** 返回底部保留的总高度 */
    public static short getBottomMargin() {
        return (short) (getOrnamentHeight() + GAP * 3);
    }

    /** 绘制一行小标签 */
    public final void drawLabel(Graphics g, String text) {
        // Null or empty text draws nothing, not even the background strip.
        if (text == null || text.equals("")) return;
        short x = getInnerLeft();           // 左边距
        // The width is the screen minus the left inset on both sides, so the label is centred.
        short w = (short) (GameCanvas.instance.width - (x << 1));        // 总宽度减去两边的 padding
        short h = 13;
        short y = (short) (getTitleBottom() + 12);

        /* 标签背景 */
        g.setColor(0x757776);
        g.fillRect(x, y, w, h);

        /* 标签文字 */
        Draw.drawText(g, text, x + 5, y + 13, 0x121711, 0x8B8B8B, Graphics.BOTTOM | Graphics.LEFT);

    }

    public final byte getLabelBottom() {
        // This is the label's top offset 12 plus its height 13 plus a 10-pixel gap, kept in step
        // with drawLabel.
        return (byte) (getTitleBottom() + 12 + 13 + 10);
    }

    /* 纯几何绘制辅助方法 */
    public final void drawBox(Graphics g, int x, int y, int w, int h) {
        drawBorderedBox(g, x, y, w, h, 0x2F312F);
    }

    public static void drawBorderedBox(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(0x757776);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        // The 2-pixel grey rim stays visible around the inner colour.
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean enabled) {
        if (enabled) {
            g.setColor(0x757776);
            g.fillRect(x, y, w, h);
            g.setColor(0xC87F00);
            g.fillRect(x + 2, y + 2, w - 4, h - 4);
            g.setColor(0x2F312F);
            // A dark 4-pixel strip starts 2 pixels inside the right edge and extends 2 pixels past
            // it.
            g.fillRect(x + w - 2, y + 2, 4, h - 4);
        } else {
            // Disabled panels are a single flat grey fill.
            g.setColor(0x474948);
            g.fillRect(x, y, w, h);
        }
    }

    /**
     * 绘制列表项选中背景
     * @param selected true 时使用高亮配色
     */
    public static void drawSelectBox(Graphics g, int x, int y, int w, int h, boolean selected) {
        int bgColor = 0x212C33;
        int frameColor = 0x4F453B;
        if (selected) {
            bgColor = 0xB77400;
            frameColor = 0x6A5E54;
        }
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(frameColor);
        Draw.drawRect(g, x, y, w, h);
    }

    /**
     * 属性对比“属性条”绘制：
     * 橙色表示当前数值；
     * 绿色表示“选中项比当前多出来的部分”，红色表示“比当前少的部分”。
     */
    public final void drawWeaponStats(Graphics g, Equipment current, Equipment selected,
                                      int x, int y, int maxWidth) {
        // Nothing is drawn when neither item is given.
        if (current == null && selected == null) return;

        /* 加载属性文字图 */
        weaponWordImage = Draw.loadImage(weaponWordImage, "/sys/ui_weaproword.png", 2, true);

        // The zero-filled defaults make a missing item count as all zeros; they are replaced by
        // getStats results when an item is present.
        short[] curVal = new short[5];
        short[] selVal = new short[5];
        // Each bar length is scaled against these per-stat maxima.
        short[] maxVal = {150, 1800, 18, 35, 330};        // 五项属性的最大值（用于计算条比例）

        if (current != null) {
            curVal = current.getStats();
        }
        if (selected != null) {
            selVal = selected.getStats();
        }

        // The row count follows curVal, which has five entries unless current returned a
        // different-length array; selVal and maxVal must be at least as long.
        for (byte i = 0; i < curVal.length; i++) {
            // The stat name image holds five stacked frames, and each row sits one frame height
            // plus 2 pixels below the previous one.
            short rowY = (short) ((weaponWordImage.getHeight() / 5 + 2) * i);

            /* 属性名 */
            GameUtil.drawFrame(g, weaponWordImage, weaponWordImage.getWidth(),
                    weaponWordImage.getHeight() / 5, i, x, y + rowY, Graphics.TOP | Graphics.LEFT);

            /* 属性条本身 */
            int barX = x + weaponWordImage.getWidth() + 5;

            // Bars sit 5 pixels below the top of their row, and the comparison colours apply only
            // when an item is selected.
            drawStatBar(g, curVal[i], selVal[i], maxVal[i], maxWidth, selected != null, barX, y + 5 + rowY);
        }
    }

    private static void drawStatBar(Graphics g, int curVal, int selVal, int maxVal, int maxWidth,
                                    boolean hasSelected, int x, int y) {
        /* 当前值 */
        short curLen = (short) ((maxWidth - 4) * curVal / maxVal);
        // The orange length is the current value's share of maxWidth minus 4; with maxWidth 104,
        // value 75 and maximum 150 it is 100 * 75 / 150 = 50 pixels.
        g.setColor(0xDA8A00);
        g.fillRect(x + 2, y, curLen, 5);

        if (hasSelected) {
            /* 差值 → 绿色/红色 */
            short diff = (short) ((maxWidth - 4) * (selVal - curVal) / maxVal);
            // A change too small to scale to a pixel is forced to 1 or -1 so that it still shows.
            // For the 1800 maximum and a difference of 1, 100 * 1 / 1800 rounds to 0 and becomes
            // 1.
            if (diff == 0) {
                if (selVal - curVal > 0) diff = 1;
                else if (selVal - curVal < 0) diff = -1;
            }

            if (diff >= 0) {
                // The current value is printed after the green segment, and the difference follows
                // it, offset by the width of the current value's digits plus 1.
                Draw.drawValue(g, (byte) 1, curVal, x + 2 + curLen + diff + 2, y + 3, Graphics.VCENTER);
                if (diff > 0) {
                    g.setColor(0x81BD2F);               // 多出来的部分
                    g.fillRect(x + 2 + curLen, y, diff, 5);
                    Draw.drawValue(g, (byte) (1 + 4), selVal - curVal,
                            x + 2 + curLen + diff + 2 + Draw.DIGIT_WIDTH * GameUtil.digitCount(curVal) + 1,
                            y + 3, Graphics.VCENTER);
                }
            } else if (diff < 0) {
                // For a drop the red segment overlays the end of the orange bar, so the text
                // starts right after the orange length.
                Draw.drawValue(g, (byte) 1, curVal, x + 2 + curLen + 2, y + 3, Graphics.VCENTER);
                short neg = (short) Math.abs(diff);
                g.setColor(0xD82828);                   // 减少的部分
                g.fillRect(x + 2 + curLen - neg, y, neg, 5);
                Draw.drawValue(g, (byte) (1 + 5), selVal - curVal,
                        x + 2 + curLen + 2 + Draw.DIGIT_WIDTH * GameUtil.digitCount(curVal) + 1,
                        y + 3, Graphics.VCENTER);
            }
        } else {
            // Without a selection only the current value follows the bar.
            Draw.drawValue(g, (byte) 1, curVal, x + 2 + curLen + 2, y + 3, Graphics.VCENTER);
        }
    }

    /* 小工具方法 */
    /** 绘制一个“货币”样式的数字（带金钱图标） */
    public final void drawMoney(Graphics g, int value, int x, int y, int anchor) {
        y += 7;
        moneyImage = Draw.loadImage(moneyImage, "/sys/ui_money.png", 2, true);
        short dotX = 0, dotY = 0, valX = 0, valY = 0;

        /* 横向：图标在左 + 文字在右 */
        if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
            dotX = (short) x;
            valX = (short) (x + moneyImage.getWidth() + 3);
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            // For right alignment the number ends at x, and the icon, drawn with the same right
            // anchor, ends 3 pixels left of the number's digits.
            dotX = (short) (x - Draw.DIGIT_WIDTH * GameUtil.digitCount(value) - 3);
            valX = (short) x;
        }

        /* 纵向对齐 */
        if ((anchor & Graphics.TOP) == Graphics.TOP) {
            dotY = (short) y;
            // Top alignment moves the number down by half the height difference, so it is centred
            // against the icon.
            valY = (short) (y + (moneyImage.getHeight() - Draw.DEFAULT_HEIGHT) / 2);
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            dotY = (short) y;
            valY = (short) y;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            dotY = (short) y;
            valY = (short) (y - (moneyImage.getHeight() - Draw.DEFAULT_HEIGHT) / 2);
        }

        // If the anchor has neither LEFT nor RIGHT, both horizontal positions stay 0.
        g.drawImage(moneyImage, dotX, dotY, anchor);
        Draw.drawValue(g, (byte) 1, value, valX, valY, anchor);
    }

    /* 子类必须实现 */
    public abstract void paintContent(Graphics g);

    /**
     * 键盘事件响应
     */
    public abstract void handleKey(int keyCode);

    /**
     * 绘制“数值 分隔符 数值”这种成对的数值显示
     */
    public static void drawPair(Graphics g, int a, int b, int x, int y, int anchor) {
        int wA = GameUtil.digitCount(a) * Draw.DIGIT_WIDTH;
        int wB = GameUtil.digitCount(b) * Draw.DIGIT_WIDTH;
        byte gap = Draw.DIGIT_WIDTH;
        // With a left anchor the separator follows a's digits, and b starts one digit width later.
        if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
            Draw.drawValue(g, (byte) 1, a, x, y, anchor);
            Draw.drawSymbol(g, (byte) 1, 10, x + wA, y, anchor);
            Draw.drawValue(g, (byte) 1, b, x + wA + gap, y, anchor);
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            // With a centred anchor the separator sits at x, and each number is centred half a gap
            // plus half its own width away from it.
            Draw.drawValue(g, (byte) 1, a, x - gap / 2 - wA / 2, y, anchor);
            Draw.drawSymbol(g, (byte) 1, 10, x, y, anchor);
            Draw.drawValue(g, (byte) 1, b, x + gap / 2 + wB / 2, y, anchor);
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            // With a right anchor b ends at x, and the separator sits just before b's digits.
            Draw.drawValue(g, (byte) 1, a, x - wB - gap, y, anchor);
            Draw.drawSymbol(g, (byte) 1, 10, x - wB, y, anchor);
            Draw.drawValue(g, (byte) 1, b, x, y, anchor);
        }
    }

    /**
     * 简单进度条
     */
    public static void drawProgressBar(Graphics g, int value, int color, int maxValue, int bgColor,
                                       int x, int y, int width) {
        g.setColor(0x0);
        g.fillRect(x, y, width, 8);
        g.setColor(0xC1EAFF);
        Draw.drawRect(g, x, y, width, 8);
        g.setColor(bgColor);
        g.fillRect(x + 2, y + 2, width - 4, 3);
        g.setColor(color);
        // The fill width is value's share of the inner width; value 30 of 60 on an 84-pixel bar
        // fills 40 pixels.
        g.fillRect(x + 2, y + 2, value * (width - 4) / maxValue, 3);
    }

    /** 条件贴图切换 */
    public static Image pickImage(Image defaultImg, Image altImg, boolean condition) {
        // The alternative image is used only when it exists and condition is false.
        if (altImg != null) {
            return condition ? defaultImg : altImg;
        }
        return defaultImg;
    }

    /** 根据屏幕高度把尺寸缩放到设计分辨率 320 */
    public static int scaleForScreen(int designSize) {
        // Screens shorter than 320 scale proportionally, so 40 becomes 30 at height 240; taller
        // screens keep the design size.
        if (GameCanvas.instance.height < 320) {
            return (designSize * GameCanvas.instance.height) / 320;
        }
        return designSize;
    }

    /* 图标缓存 */

    /**
     * 绘制技能/道具图标。
     * <p>
     * data[0] 为图标键，data[1] - 1 为帧号。
     * <p>
     * 每个图标占 2 个缓存槽位，按 primary 选择其一，首次使用时加载。
     */
    public static void drawIcon(Graphics g, byte[] data, int x, int y, int anchor, boolean primary) {
        // The icon key is looked up in imgIconIds, and that index also selects the name,
        // alternative name and frame size entries.
        short index = GameData.indexOfShort(GameData.imgIconIds, data[0]);
        // Slot 2n holds the image for primary and slot 2n + 1 the other; the byte cast limits this
        // to about 63 icons.
        byte firstSlot = (byte) (index << 1);       // 每个图标占用 2 条槽
        byte slot = (byte) (firstSlot + (primary ? 0 : 1));

        if (iconImages == null) {
            iconImages = new Image[GameData.imgIconIds.length << 1];
        }

        if (iconImages[slot] == null) {
            // When the alternative name is missing or "0", both slots load the main image, and
            // each slot still caches its own copy.
            String path = (GameData.imgIconAltNames[index] == null || GameData.imgIconAltNames[index].equals("0"))
                    ? "/icon/" + GameData.imgIconNames[index]
                    : "/icon/" + (primary ? GameData.imgIconNames[index] : GameData.imgIconAltNames[index]);
            iconImages[slot] = Draw.loadImage(null, path, 1, true);
        }

        // The frame size is imgIconSizes[index] in both directions, and data[1] starts at 1.
        GameUtil.drawFrame(g, iconImages[slot], GameData.imgIconSizes[index], GameData.imgIconSizes[index],
                data[1] - 1, x, y, anchor);
    }

    /* 特殊焦点效果 */

    /** 绘制聚焦光标 */
    public static void drawFocusMarkers(Graphics g, int cx, int cy, int w, int h) {
        focusImage = Draw.loadImage(focusImage, "/sys/ui_focus.png", 2, true);
        // The focus image holds two side-by-side frames. Frame 0 goes past the top-right corner of
        // the box centred at cx, cy, and frame 1 past the bottom-left corner, each 10 pixels plus
        // GameCanvas.arrowOffset outside it.
        GameUtil.drawFrame(g, focusImage, focusImage.getWidth() / 2, focusImage.getHeight(), 0,
                cx + w / 2 + 10 + GameCanvas.instance.arrowOffset, cy - h / 2 - 10 - GameCanvas.instance.arrowOffset,
                Graphics.TOP | Graphics.RIGHT);
        GameUtil.drawFrame(g, focusImage, focusImage.getWidth() / 2, focusImage.getHeight(), 1,
                cx - w / 2 - 10 - GameCanvas.instance.arrowOffset, cy + h / 2 + 10 + GameCanvas.instance.arrowOffset,
                Graphics.BOTTOM | Graphics.LEFT);
    }

    /* 装饰框 */
    public static void loadOrnament() {
        // Loads the three-frame ornament strip used by drawOrnaments, drawBottomBar and the frame
        // sizing.
        orImage = Draw.loadImage(orImage, "/sys/ui_or.png", 1, true);
    }

    public static void drawOrnaments(Graphics g, byte type) {
        // The ornament image is three stacked frames: frame 0 goes bottom-left for types 1 to 3,
        // frame 1 bottom-right for types 1 and 4, and frame 2 bottom-right for types 2 and 5, so
        // types 1 and 2 show both corners.
        if (type == 3 || type == 2 || type == 1) {
            GameUtil.drawFrame(g, orImage, orImage.getWidth(), orImage.getHeight() / 3, 0, 0,
                    GameCanvas.instance.height, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (type == 4 || type == 1) {
            GameUtil.drawFrame(g, orImage, orImage.getWidth(), orImage.getHeight() / 3, 1,
                    GameCanvas.instance.width, GameCanvas.instance.height, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (type == 5 || type == 2) {
            GameUtil.drawFrame(g, orImage, orImage.getWidth(), orImage.getHeight() / 3, 2,
                    GameCanvas.instance.width, GameCanvas.instance.height, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static short getOrnamentWidth() {
        return (short) orImage.getWidth();
    }

    private static short getOrnamentHeight() {
        return (short) (orImage.getHeight() / 3);
    }

    /** 手动释放图标缓存 */
    public static void releaseIcons() {
        // Clearing the cache also resets the draw cache group 1 used by the icon loads.
        iconImages = null;
        // Every icon is loaded again from its file on the next drawIcon.
        Draw.clearCache((byte) 1);
    }
}
