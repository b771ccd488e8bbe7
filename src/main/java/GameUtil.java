import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text, data and array helpers. Data text is UTF-8 with CRLF line ends: a section is a line
 * "name:", rows, and a line "nameEnd"; columns are split by TAB, lists by ",", nested lists by
 * "|" then ","; a value is a line "key=value". A missing section or key gives null (0, false).
 */
public final class GameUtil {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static short fontHeight = (short) font.getHeight();
    // width of one CJK glyph
    public static int charWidth = font.charWidth('\u56fd');
    public static int margin = 4;

    public static String readText(String path) {
        byte[] data = Draw.readResource(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /* ---------- sections ---------- */

    // Index of the line that is exactly marker, or -1. A marker only matches a whole line.
    private static int findLine(String text, String marker, int from) {
        int i = from;
        // "ground:" matches the line "ground:" but not "xground:" or "ground:x". A failed hit
        // resumes after itself.
        while ((i = text.indexOf(marker, i)) >= 0) {
            int end = i + marker.length();
            if ((i == 0 || text.charAt(i - 1) == '\n')
                    && (end == text.length() || text.charAt(end) == '\r' || text.charAt(end) == '\n')) {
                return i;
            }
            i = end;
        }
        return -1;
    }

    public static String section(String text, String begin, String end) {
        if (text == null) {
            return null;
        }
        int b = findLine(text, begin, 0);
        if (b < 0) {
            return null;
        }
        // Content starts on the line after begin. If begin is the last line and has no line end,
        // there is no section.
        b = text.indexOf('\n', b);
        if (b < 0) {
            return null;
        }
        // The search for end starts after the begin line. The content keeps the line end of its
        // last row.
        int e = findLine(text, end, b + 1);
        if (e < 0) {
            return null;
        }
        return text.substring(b + 1, e);
    }

    public static String[] splitBetween(String text, String begin, String end, String lineSep) {
        String s = section(text, begin, end);
        if (s == null) {
            return null;
        }
        String[] parts = split(s, lineSep);
        String[] lines = new String[0];
        for (int i = 0; i < parts.length; i++) {
            // Blank lines and a trailing separator give no row. An empty section gives an empty
            // array, not null.
            if (parts[i].length() > 0) {
                lines = append(lines, parts[i]);
            }
        }
        return lines;
    }

    public static String[][] parseSection(String text, String begin, String end, String rowSep, String colSep) {
        // A null rowSep means CRLF. Cells keep empty columns, so a row may hold "" where a value
        // was left out.
        String[] lines = splitBetween(text, begin, end, rowSep == null ? "\r\n" : rowSep);
        if (lines == null) {
            return null;
        }
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            rows[i] = split(lines[i], colSep);
        }
        return rows;
    }

    public static String[][] parseSection(String text, String begin, String end, String rowSep) {
        return parseSection(text, begin, end, rowSep, "\t");
    }

    // Rows of numbers; sep and "," both separate the numbers of a row ("1,1=2,1").
    public static short[][] parseShortTable(String text, String begin, String end, String sep) {
        String[] lines = splitBetween(text, begin, end, "\r\n");
        if (lines == null) {
            return null;
        }
        short[][] rows = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // With sep "=", the line "1,1=2,1" becomes {1, 1, 2, 1}. Every piece must be a number;
            // an empty one throws NumberFormatException.
            String[] parts = split(lines[i], sep);
            short[] row = new short[0];
            for (int j = 0; j < parts.length; j++) {
                short[] values = splitShorts(parts[j], ",");
                for (int k = 0; k < values.length; k++) {
                    row = append(row, values[k]);
                }
            }
            rows[i] = row;
        }
        return rows;
    }

    /* ---------- key=value ---------- */

    public static String readString(String text, String key) {
        if (text == null) {
            return null;
        }
        // The key must start a line, so "hp" does not match "maxhp=". The first such line wins.
        int i = findKey(text, key + "=");
        if (i < 0) {
            return null;
        }
        int end = i;
        while (end < text.length() && text.charAt(end) != '\r' && text.charAt(end) != '\n') {
            end++;
        }
        // The value runs to the end of its line and is trimmed.
        return text.substring(i, end).trim();
    }

    // Start of the value of the line that begins with keyEq, or -1.
    private static int findKey(String text, String keyEq) {
        int i = 0;
        while ((i = text.indexOf(keyEq, i)) >= 0) {
            if (i == 0 || text.charAt(i - 1) == '\n') {
                return i + keyEq.length();
            }
            i += keyEq.length();
        }
        return -1;
    }

    public static int getInt(String text, String key) {
        String v = readString(text, key);
        // A missing or empty value gives 0. A value that is not a number throws
        // NumberFormatException.
        return v == null || v.length() == 0 ? 0 : parseInt(v);
    }

    public static byte readByte(String text, String key) {
        // Casts wrap rather than clamp: 300 becomes 44 as a byte.
        return (byte) getInt(text, key);
    }

    public static short readShort(String text, String key) {
        return (short) getInt(text, key);
    }

    public static boolean readBoolean(String text, String key) {
        String v = readString(text, key);
        // Only "true" or "1", case-sensitive, is true; any other value is false.
        return v != null && parseBoolean(v);
    }

    public static String[] readStringArray(String text, String key) {
        String v = readString(text, key);
        return v == null ? null : split(v, ",");
    }

    public static short[] readShorts(String text, String key) {
        return splitShorts(readString(text, key), ",");
    }

    public static byte[] readBytes(String text, String key) {
        return splitBytes(readString(text, key), ",");
    }

    public static int[] readInts(String text, String key) {
        String[] parts = readStringArray(text, key);
        if (parts == null) {
            return null;
        }
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseInt(parts[i]);
        }
        return values;
    }

    // Colours are hex, with or without "0x".
    public static int[] readColor(String text, String key) {
        String[] parts = readStringArray(text, key);
        if (parts == null) {
            return null;
        }
        int[] colors = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String s = parts[i].trim();
            if (s.startsWith("0x") || s.startsWith("0X")) {
                s = s.substring(2);
            }
            // The value must fit a positive int, so at most 7FFFFFFF. A larger value such as
            // FFFFFFFF throws NumberFormatException.
            colors[i] = Integer.parseInt(s, 16);
        }
        return colors;
    }

    /* ---------- cells and lists ---------- */

    public static int parseInt(String s) {
        // Trims, since split leaves spaces around cells.
        return Integer.parseInt(s.trim());
    }

    public static short parseShort(String s) {
        return (short) parseInt(s);
    }

    public static byte parseByte(String s) {
        return (byte) parseInt(s);
    }

    public static boolean parseBoolean(String s) {
        s = s.trim();
        return s.equals("true") || s.equals("1");
    }

    // Empty pieces are kept, so column positions stay put.
    public static String[] split(String s, String sep) {
        if (s == null) {
            return null;
        }
        String[] parts = new String[0];
        int from = 0;
        int i;
        // "a,,b" gives {"a", "", "b"} and "" gives {""}. sep must not be empty, or indexOf never
        // moves past from.
        while ((i = s.indexOf(sep, from)) >= 0) {
            parts = append(parts, s.substring(from, i));
            from = i + sep.length();
        }
        return append(parts, s.substring(from));
    }

    public static short[] splitShorts(String s, String sep) {
        String[] parts = split(s, sep);
        if (parts == null) {
            return null;
        }
        short[] values = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A present but empty string gives one empty piece, which Integer.parseInt rejects.
            values[i] = parseShort(parts[i]);
        }
        return values;
    }

    public static byte[] splitBytes(String s, String sep) {
        String[] parts = split(s, sep);
        if (parts == null) {
            return null;
        }
        byte[] values = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseByte(parts[i]);
        }
        return values;
    }

    // Nested list: rows split on rowSep ("|"), numbers on colSep (","); rows may differ in length.
    public static short[][] parseTable(String s, String rowSep, String colSep) {
        // "1,2|3" gives {{1, 2}, {3}}.
        String[] rows = split(s, rowSep);
        if (rows == null) {
            return null;
        }
        short[][] table = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            table[i] = splitShorts(rows[i], colSep);
        }
        return table;
    }

    /* ---------- arrays: append one, null counts as empty ---------- */

    // CLDC has no reflection to build an array of the argument's runtime type, so there is one
    // overload per type and they share the copying: the first n entries of a go into r, and n,
    // the free slot of r, is returned.
    private static int grow(Object a, Object r, int n) {
        // Skipping the copy at n == 0 also covers a == null, which arraycopy would reject. For a
        // 3-long a, r is 4 long and v lands at index 3.
        if (n > 0) {
            System.arraycopy(a, 0, r, 0, n);
        }
        return n;
    }

    public static byte[] append(byte[] a, int v) {
        byte[] r = new byte[a == null ? 1 : a.length + 1];
        r[grow(a, r, r.length - 1)] = (byte) v;
        return r;
    }

    public static short[] append(short[] a, int v) {
        short[] r = new short[a == null ? 1 : a.length + 1];
        r[grow(a, r, r.length - 1)] = (short) v;
        return r;
    }

    public static int[] append(int[] a, int v) {
        int[] r = new int[a == null ? 1 : a.length + 1];
        r[grow(a, r, r.length - 1)] = v;
        return r;
    }

    public static boolean[] append(boolean[] a, boolean v) {
        boolean[] r = new boolean[a == null ? 1 : a.length + 1];
        r[grow(a, r, r.length - 1)] = v;
        return r;
    }

    public static String[] append(String[] a, String v) {
        String[] r = new String[a == null ? 1 : a.length + 1];
        r[grow(a, r, r.length - 1)] = v;
        return r;
    }

    public static short[][] append(short[][] a, short[] v) {
        short[][] r = new short[a == null ? 1 : a.length + 1][];
        r[grow(a, r, r.length - 1)] = v;
        return r;
    }

    public static byte[][] append(byte[][] a, byte[] v) {
        byte[][] r = new byte[a == null ? 1 : a.length + 1][];
        r[grow(a, r, r.length - 1)] = v;
        return r;
    }

    public static AnimatedSprite[] append(AnimatedSprite[] a, AnimatedSprite v) {
        AnimatedSprite[] r = new AnimatedSprite[a == null ? 1 : a.length + 1];
        r[grow(a, r, r.length - 1)] = v;
        return r;
    }

    /* ---------- arrays: remove one; null when nothing is left ---------- */

    // a without entry idx, copied into r, which holds n = a.length - 1 entries
    private static Object cut(Object a, int idx, Object r, int n) {
        // idx must lie in 0..a.length-1. For {a, b, c} and idx 1, the first copy takes a and the
        // second takes c, giving {a, c}.
        System.arraycopy(a, 0, r, 0, idx);
        System.arraycopy(a, idx + 1, r, idx, n - idx);
        return r;
    }

    public static byte[] removeAt(byte[] a, int idx) {
        // Removing the last entry returns null, which append accepts as empty again. A null a
        // throws.
        return a.length <= 1 ? null : (byte[]) cut(a, idx, new byte[a.length - 1], a.length - 1);
    }

    public static String[] removeAt(String[] a, int idx) {
        return a.length <= 1 ? null : (String[]) cut(a, idx, new String[a.length - 1], a.length - 1);
    }

    public static int[][] removeAt(int[][] a, int idx) {
        return a.length <= 1 ? null : (int[][]) cut(a, idx, new int[a.length - 1][], a.length - 1);
    }

    public static AnimatedSprite[] removeAt(AnimatedSprite[] a, int idx) {
        return a.length <= 1 ? null : (AnimatedSprite[]) cut(a, idx, new AnimatedSprite[a.length - 1], a.length - 1);
    }

    public static DriveSlot[] removeAt(DriveSlot[] a, int idx) {
        return a.length <= 1 ? null : (DriveSlot[]) cut(a, idx, new DriveSlot[a.length - 1], a.length - 1);
    }

    /* ---------- arrays: contains, null-safe ---------- */

    public static boolean contains(short[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) {
            if (a[i] == v) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(byte[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) {
            if (a[i] == v) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(int[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) {
            if (a[i] == v) {
                return true;
            }
        }
        return false;
    }

    /* ---------- geometry ---------- */

    // Flat x,y,w,h groups; true if any rect of a overlaps any rect of b.
    public static boolean intersects(short[] a, short[] b) {
        if (a == null || b == null) {
            return false;
        }
        // A trailing group of fewer than 4 values is ignored.
        for (int i = 0; i + 3 < a.length; i += 4) {
            for (int j = 0; j + 3 < b.length; j += 4) {
                if (intersects(a[i], a[i + 1], a[i + 2], a[i + 3], b[j], b[j + 1], b[j + 2], b[j + 3])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges that only touch do not overlap: x 0 w 10 and x 10 give false. A zero width or
        // height never overlaps.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // Degrees 0..359 from (x1,y1) to (x2,y2): 0 = +x, 90 = +y (down). CLDC has no atan.
    public static int angleBetween(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        if (dx == 0 && dy == 0) {
            return 0;
        }
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        double z = ax > ay ? ay / ax : ax / ay;
        // Polynomial approximation of atan(z) for z in 0..1, in radians. z = 1 gives pi/4, which
        // is 45 degrees.
        double t = 0.7853981633974483 * z - z * (z - 1) * (0.2447 + 0.0663 * z);
        // Mirroring by octant and then by quadrant: (0,0) to (-1,0) gives 180, and (0,0) to (0,-1)
        // gives -90, which becomes 270.
        if (ay > ax) {
            t = 1.5707963267948966 - t;
        }
        if (dx < 0) {
            t = 3.141592653589793 - t;
        }
        if (dy < 0) {
            t = -t;
        }
        double deg = Math.toDegrees(t);
        // Rounds to the nearest degree, and % 360 folds 359.6 (rounded to 360) back to 0.
        return (int) (deg < 0 ? deg + 360.5 : deg + 0.5) % 360;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // Truncates: from (0,0) to (1,1), 1.41 gives 1.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public static int digitCount(int v) {
        // The sign is not counted: 0 gives 1 and -120 gives 3.
        int n = 1;
        for (v = Math.abs(v); v >= 10; v /= 10) {
            n++;
        }
        return n;
    }

    /* ---------- text ---------- */

    public static String[] wrapText(String text, int width) {
        String[] lines = new String[0];
        int start = 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int cw = font.charWidth(c);
            // Breaks before the character that would overflow. Because of i > start, a glyph wider
            // than width still gets a line of its own.
            if (c == '\n' || (w + cw > width && i > start)) {
                lines = append(lines, text.substring(start, i).trim());
                // A '\n' ends the line and is dropped. After a width break, the breaking character
                // opens the next line with its width. For example, width 20 with 8 px glyphs turns
                // "abcd" into "ab" and "cd".
                start = c == '\n' ? i + 1 : i;
                w = c == '\n' ? 0 : cw;
            } else {
                w += cw;
            }
        }
        // A trailing '\n' adds no empty last line, but "a\n\nb" keeps an empty line between.
        if (start < text.length()) {
            lines = append(lines, text.substring(start).trim());
        }
        return lines;
    }

    // Split at delim first, then wrap each piece.
    public static String[] wrapText(String text, String delim, int width) {
        String[] parts = split(text, delim);
        String[] lines = new String[0];
        for (int i = 0; i < parts.length; i++) {
            // Each delim always starts a new line. An empty piece adds no line.
            String[] wrapped = wrapText(parts[i], width);
            for (int j = 0; j < wrapped.length; j++) {
                lines = append(lines, wrapped[j]);
            }
        }
        return lines;
    }

    public static String urlEncode(String s) {
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (Exception e) {
            // Falls back to the platform encoding if UTF-8 is not supported.
            b = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xFF;
            // Form encoding: letters, digits and - _ . * stay, a space becomes '+', and every
            // other UTF-8 byte becomes %XX. For example, "a b" gives "a+b".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /* ---------- drawing ---------- */

    // Cell `frame` of a sheet laid out as a row-major grid of fw x fh cells.
    public static void drawFrame(Graphics g, Image img, int fw, int fh, int frame, int x, int y, int anchor) {
        // With 4 columns, frame 5 is column 1, row 1, so its source is (fw, fh). Width left over
        // past the last whole column is ignored.
        int cols = img.getWidth() / fw;
        g.drawRegion(img, frame % cols * fw, frame / cols * fh, fw, fh, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, anchor);
    }
}
