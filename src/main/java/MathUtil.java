/**
 * 16.16 fixed point.
 */
public final class MathUtil {
    public static long toFixed(int v) {
        return (long) v << 16;
    }

    // Rounds to the nearest pixel.
    public static int toPixel(long v) {
        // Adds half a pixel before the shift, so 1.5 becomes 2. The shift floors, so -1.5 becomes
        // -1.
        return (int) ((v + 32768) >> 16);
    }
}
