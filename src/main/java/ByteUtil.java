/**
 * The game passes its images through decode; nothing is decoded here, the bytes come back as
 * they are.
 */
public final class ByteUtil {
    /**
     * Returns the very array passed in; key has no effect.
     */
    public static byte[] decode(byte[] data, Object key) {
        return data;
    }
}
