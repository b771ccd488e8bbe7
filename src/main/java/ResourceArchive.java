/*
 * Reads a packed resource archive. load parses an index of file names, sizes, starting part
 * numbers and offsets from a header resource. readFile rebuilds a file's bytes from the numbered
 * part resources in the header's directory. All state is static, so one index is active at a time,
 * and a later load with a valid header replaces it. Before any such load, readFile returns null
 * and exists returns false.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceArchive {
    /**
     * Prefix of the part resource names; a part is named this prefix followed by its number.
     */
    private static String prefix;
    private static String basePath;
    private static int count;
    private static String[] fileNames;
    private static int[] fileSizes;
    /**
     * Number of the part in which each file starts, read as an unsigned byte, 0..255.
     */
    private static short[] fileSegments;
    /**
     * Byte offset of each file within its first part.
     */
    private static int[] fileOffsets;
    // a class of the game, whose resources it finds (on the host JVM Object's class looks in the platform only)
    private static Object loader = new ResourceArchive();

    public static boolean load(String path) {
        InputStream in;
        // Returns false only when the header resource is missing. A wrong magic or version, or an
        // IOException, still returns true and leaves the tables as they were.
        if ((in = loader.getClass().getResourceAsStream(path)) == null) {
            return false;
        }
        DataInputStream stream = new DataInputStream(in);
        byte[] magic = new byte[3];
        try {
            stream.read(magic);
            // header: magic "jzy" and version 1, then the part prefix and one entry per packed file
            if ("jzy".equals(new String(magic)) && 1 == stream.readByte()) {
                prefix = stream.readUTF();
                fileNames = new String[count = stream.readInt()];
                fileSizes = new int[count];
                fileSegments = new short[count];
                fileOffsets = new int[count];
                for (int i = 0; i < count; i++) {
                    fileNames[i] = stream.readUTF();
                    fileSizes[i] = stream.readInt();
                    fileSegments[i] = (short) (stream.readByte() & 0xff);
                    fileOffsets[i] = stream.readInt();
                }
                // Directory of the header, so /data/pack gives /data; the path must contain '/' or
                // substring throws.
                basePath = path.substring(0, path.lastIndexOf('/'));
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Ignores a leading '/'. Returns null when no index is loaded, the name is not listed, or any
     * part fails to read, and then drops the bytes already copied. Synchronized on the class, so
     * two threads never run it at once.
     */
    public static synchronized byte[] readFile(String name) {
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                if (name.equals(fileNames[i])) {
                    short segment = fileSegments[i];
                    int remaining = fileSizes[i];
                    int part = 0;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // a file starts at its offset in its first part and may continue into the following parts
                    while (remaining > 0) {
                        String partPath = new StringBuffer(String.valueOf(basePath)).append("/").append(prefix).append(segment + part).toString();
                        byte[] data;
                        if ((data = Draw.readResource(partPath, false)) == null) {
                            System.out.println(new StringBuffer("读取包文件").append(partPath).append("失败").toString());
                            return null;
                        }
                        if (part == 0) {
                            // The first part is read from the file's offset and later parts from
                            // byte 0. Each copy takes whatever is left of the file or of the part,
                            // whichever is smaller.
                            int length = remaining <= data.length - fileOffsets[i] ? remaining : data.length - fileOffsets[i];
                            out.write(data, fileOffsets[i], length);
                            remaining -= length;
                        } else {
                            int length = remaining <= data.length ? remaining : data.length;
                            out.write(data, 0, length);
                            remaining -= length;
                        }
                        part++;
                    }
                    return out.toByteArray();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Uses the same name rule as readFile, and null gives false. Checks only the index, not
     * whether the part resources can be read.
     */
    public static boolean exists(String name) {
        if (name == null) {
            return false;
        }
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                if (name.equals(fileNames[i])) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
