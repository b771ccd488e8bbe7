public final class OfflineFlag {
  // stays false: nothing may switch purchases to offline success
  public static boolean enabled = false;

  // the save and load trace, printed only in debug builds
  public static void trace(String text) {
    if(Config.debug) {
      System.out.println(text);
    }
  }
}
