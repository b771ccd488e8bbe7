import javax.microedition.lcdui.Canvas;

/**
 * Key codes the screens compare with. Soft keys arrive raw (MicroEmulator's -6/-7); arrows and
 * fire arrive as game actions (1, 2, 5, 6, 8); digits, '*' and '#' raw.
 */
public final class KeyCodes {
    public static final int confirmKey = -6;
    public static final int backKey = -7;
    /**
     * Compared as a raw key code, not as a game action.
     */
    public static final int SWITCH_WEAPON = Canvas.KEY_POUND;
}
