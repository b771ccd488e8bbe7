/**
 * Reads a text settings file into static fields that the rest of the game reads directly. load
 * fetches the whole text once and then looks each key up in it with typed readers, so every field
 * holds the value from the last load. Keys read through readString and parseBoolean change their
 * field only when present and non-empty, and otherwise leave its current value. load also fills
 * the Texts slide arrays, which a SlideShow copies when it is constructed, so it has to run before
 * one is built.
 */
public final class Config {
  public static byte cutMapImg;
  public static byte cutAvImg;
  public static boolean allowMusic;
  public static boolean notUseMusicClose;
  public static boolean allowDebug;
  public static boolean debug;
  private static String model;
  public static String[] rmsNames;
  public static short[] screenSize;
  public static byte rmsCount;
  public static String[] crackNames;
  public static boolean cacheTxt = false;
  public static byte cacheTxtGroup = 0;
  public static boolean cacheMap = false;
  public static byte cacheMapGroup = 0;
  public static boolean cacheAv = false;
  public static byte cacheAvGroup = 0;
  public static boolean cacheMusic = false;
  public static byte cacheMusicGroup = 0;
  public static boolean needCopyRight;
  public static boolean useImgColorTable;
  /**
   * Starts true and is cleared by load when any of the four cache flags is set. load never sets it
   * back to true, so a later load with all cache flags off leaves it false.
   */
  public static boolean cacheDisabled = true;
  public static boolean useGlassMirror = true;
  public static boolean useAlphaMirror = true;
  public static boolean useCarmarkCache = true;
  public static boolean fillMapBackColor;
  public static boolean outline = true;
  public static boolean alphaFill = true;
  public static boolean usePack;
  public static String packName;
  public static boolean keepPlayerOpen;
  public static boolean storageOn = true;
  public static boolean drawMenuPanel = true;
  public static boolean showMapLayer = true;

  public static void load(String path) {
    // Every lookup below searches this same string, so the file is read only once per load.
    String text = GameUtil.readText(path);
    cutMapImg = GameUtil.readByte(text, "cutMapImg");
    cutAvImg = GameUtil.readByte(text, "cutAvImg");
    GameUtil.readByte(text, "cutImg");
    allowMusic = GameUtil.readBoolean(text, "allowMusic");
    GameUtil.readBoolean(text, "playMusic");
    notUseMusicClose = GameUtil.readBoolean(text, "notUseMusicClose");
    GameUtil.readBoolean(text, "touchScreen");
    allowDebug = GameUtil.readBoolean(text, "alowDebug");
    debug = GameUtil.readBoolean(text, "debug");
    model = GameUtil.readString(text, "model");
    GameUtil.readBoolean(text, "allowUseFrameSkip");
    useGlassMirror = GameUtil.readBoolean(text, "useGlassMirror");
    GameUtil.readBoolean(text, "useWaterMirror");
    useAlphaMirror = GameUtil.readBoolean(text, "useAlphaMirror");
    GameUtil.readBoolean(text, "useMoonicNetPay");
    String value;
    // An absent or empty key leaves useCarmarkCache, fillMapBackColor, outline and alphaFill as
    // they were. On a first load those are their initial values: true, false, true and true.
    if((value = GameUtil.readString(text, "useCarmarkCache")) != null && !value.equals("")) {
      useCarmarkCache = GameUtil.parseBoolean(value);
    }

    if((value = GameUtil.readString(text, "fillMapBackColor")) != null && !value.equals("")) {
      fillMapBackColor = GameUtil.parseBoolean(value);
    }

    if((value = GameUtil.readString(text, "outline")) != null && !value.equals("")) {
      outline = GameUtil.parseBoolean(value);
    }

    if((value = GameUtil.readString(text, "alphaFill")) != null && !value.equals("")) {
      alphaFill = GameUtil.parseBoolean(value);
    }

    if((value = GameUtil.readString(text, "useSms")) != null && !value.equals("")) {
      GameUtil.parseBoolean(value);
    }

    // A missing model becomes a single space, so code reading model afterwards gets a non-null
    // string.
    if(model == null) {
      model = " ";
    }

    GameUtil.readString(text, "modelNo");
    screenSize = GameUtil.readShorts(text, "screenSize");
    rmsCount = GameUtil.readByte(text, "rmsCount");
    rmsNames = GameUtil.readStringArray(text, "rmsName");
    // A count read as 0 falls back to 3. rmsNames is read separately and is not resized, so its
    // length need not equal rmsCount.
    if(rmsCount == 0) {
      rmsCount = 3;
    }

    crackNames = GameUtil.readStringArray(text, "crack");
    cacheTxt = GameUtil.readBoolean(text, "cacheTxt");
    cacheTxtGroup = GameUtil.readByte(text, "cacheTxtGroup");
    cacheMap = GameUtil.readBoolean(text, "cacheMap");
    cacheMapGroup = GameUtil.readByte(text, "cacheMapGroup");
    cacheAv = GameUtil.readBoolean(text, "cacheAv");
    cacheAvGroup = GameUtil.readByte(text, "cacheAvGroup");
    cacheMusic = GameUtil.readBoolean(text, "cacheMusic");
    cacheMusicGroup = GameUtil.readByte(text, "cacheMusicGroup");
    needCopyRight = GameUtil.readBoolean(text, "needCopyRight");
    usePack = GameUtil.readBoolean(text, "usePack");
    packName = GameUtil.readString(text, "packName");
    useImgColorTable = GameUtil.readBoolean(text, "useImgColorTable");

    // Any one flag is enough. For example, cacheMap alone set to true still sets cacheDisabled to
    // false.
    if(cacheTxt || cacheMap || cacheAv || cacheMusic) {
      cacheDisabled = false;
    }

    GameUtil.readBoolean(text, "useStart");
    GameUtil.readBoolean(text, "useEnemyFlash");
    GameUtil.readBoolean(text, "unloadBeforeBattle");
    GameUtil.readBoolean(text, "moreSleep");

    GameUtil.readByte(text, "pansShowType");
    // Paths, durations and background colours come from three separate keys: logo, logoTime and
    // logoBgColor. SlideShow reads them by a shared index.
    Texts.slidePaths = GameUtil.readStringArray(text, "logo");
    Texts.slideDurations = GameUtil.readShorts(text, "logoTime");
    Texts.slideColors = GameUtil.readColor(text, "logoBgColor");
  }
}
