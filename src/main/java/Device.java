public final class Device {
  // any MIDP platform names its profile here
  public static boolean isPhone() {
    String profiles = System.getProperty("microedition.profiles");
    // Any profile list containing "MIDP" counts. A missing property gives false.
    return profiles != null && profiles.indexOf("MIDP") >= 0;
  }
}
