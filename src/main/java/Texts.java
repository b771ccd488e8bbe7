public final class Texts {
  /**
   * Lines break on \r\n.
   */
  public static String aboutText = "游戏类型：动作射击\r\n游戏版本：1.0.0\r\n客服电话：000-00000000\r\n本游戏仅供娱乐";
  public static String moreLabel = "更多游戏";
  // the JAD property storeUrl, read by Main.startApp
  public static String storeUrl;
  // the logo slides, filled by Config.load from the keys logo, logoTime and logoBgColor
  public static String[] slidePaths;
  public static short[] slideDurations;
  public static int[] slideColors;
}
