public final class PackReader {
  private static String loadedPack;

  public static byte[] read(String path, String packName) {
    // Only the last pack is remembered, so alternating packs reloads the archive on every read.
    // packName must not be null.
    if(!packName.equals(loadedPack)) {
      ResourceArchive.load(packName);
      loadedPack = packName;
    }
    return ResourceArchive.readFile(path);
  }
}
