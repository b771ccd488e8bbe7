/**
 * 【数据】游戏数据中心。
 */
public final class GameData {
    public static short[] spriteIds;
    public static String[] stringTable;
    public static byte[][] mapTiles;
    public static String[] labels;
    public static int[] colors;
    public static byte[] flags;
    public static short[] xPositions;
    public static short[] yPositions;
    public static short[] widths;
    public static short[] heights;
    public static short[] frameIndexes;
    public static short[] startFrames;
    public static byte[] speakerIds;
    public static short[][][] animFrames;
    public static short[][] frameRects;
    public static byte[] typeCodes;
    public static byte[] groupCodes;
    public static byte[] stateCodes;
    public static byte[] levelCodes;
    public static byte[] modeCodes;
    public static byte[] counts;
    public static short[] damages;
    public static short[] hitBoxes;
    public static short[] costs;
    public static String[] names;
    public static byte[] scripts;
    public static short[] delays;
    public static byte[] targets;
    public static byte[][] faceGroups;
    public static short[] soundIds;
    public static short[][] paths;
    public static short[] timers;
    public static byte[] lockFlags;
    public static int[] scores;
    public static byte[] levelMaps;
    public static String[] faceFiles;
    public static int[] offsets;
    public static byte[] visibleFlags;
    public static String[] hints;
    public static String[] descriptions;
    public static byte[] ranks;
    public static short[] rewards;
    public static byte[] unlockFlags;
    public static byte[] extraFlags;
    public static short[] prices;
    public static short[] bonuses;
    public static String[] chapterNames;
    public static byte[][] tileLayers;
    public static byte[] bgmIds;
    public static String[] lines;
    public static String[] choiceTexts;
    public static String[] tips;
    public static byte[] triggerFlags;
    public static String[] itemNames;
    public static byte[] rarities;
    public static byte[] weights;
    public static short[][] dropTables;
    public static byte[] enemyKinds;
    public static short[] aiValues;
    public static String[] aiNames;
    public static byte[] skillLevels;
    public static String[] skillLabels;
    public static byte[] hitFlags;
    public static byte[] speedLevels;
    public static String[] dialogNames;
    public static String[] enemyNames;
    public static byte[] skillIds;
    public static byte[] skillTypes;
    public static String[] teamNames;
    public static byte[] teamFlags;
    public static byte[] dialogFlags;
    public static String[] questNames;
    public static short[] questRewards;
    public static byte[] questStates;
    public static byte[] questFlags;
    public static byte[][] mapRegions;
    public static short[][] mapSpawns;
    public static byte[][] mapLayers;
    public static byte[] mapFlags;
    public static short[][] mapExits;
    public static byte[][] mapCollision;
    public static byte[] mapTriggers;
    public static String[][] mapNames;
    public static short[][] itemTables;
    public static String[][] shopTables;
    public static String rawConfig;
    public static short[] teamHp;
    public static short[] teamMp;
    public static byte finishedFlag;
    public static boolean soundOn;
    public static boolean vibrateOn;
    public static boolean settingsEnabled;
    public static boolean recordEnabled;
    private static String uiPosText;
    public static String[] weaponNames;
    public static short[][] hitTables;
    public static byte[] dropFlags;
    public static byte[] speeds;
    public static int[] aiFlags;
    public static short[] aiTypes;
    public static String[] skillNames;
    public static String[] skillDescs;
    public static byte[] skillCosts;
    public static short[] attackIds;
    public static short[][] attackPaths;
    public static String[] challengeNames;
    public static short[][] itemNamesSlot;

    /**
     * This is a linear search that returns the first matching index, or -1 when nothing matches or
     * the array is null. The index is a short, so arrays past 32767 entries cannot be searched
     * fully.
     */
    public static short indexOfByte(byte[] arr, int value) {
        for (short i = 0; arr != null && i < arr.length; ++i)
            if (arr[i] == value) return i;
        return -1;
    }

    /**
     * This is the same as indexOfByte but for short arrays. It returns the first match, or -1 for
     * null input or no match.
     */
    public static short indexOfShort(short[] arr, int value) {
        for (short i = 0; arr != null && i < arr.length; ++i)
            if (arr[i] == value) return i;
        return -1;
    }

    /**
     * This builds one BattleRole per id listed under "team". If that key is absent, the team roles
     * are left unchanged.
     */
    public static void loadTeamConfig() {
        short[] teamIds = GameUtil.readShorts(rawConfig, "team");
        if (teamIds != null) {
            SaveManager.teamRoles = new Actor[teamIds.length];
            for (byte i = 0; i < teamIds.length; ++i)
                SaveManager.teamRoles[i] = new BattleRole(teamIds[i], 0, 0, 0);
        }
        SaveManager.finishedEvents = GameUtil.readInts(rawConfig, "finishedEvent");
        // The raw config is released after the team config is read, so this method can only run
        // once per load of rawConfig.
        rawConfig = null;
    }

    /**
     * The whole uiPos file is kept as one string. lookupUiPos then slices it per key.
     */
    public static void loadUiPos() {
        uiPosText = GameUtil.readText("/data/uiPos.txt");
    }

    /**
     * This returns the text between "key:" and "keyEnd" in the uiPos file. loadUiPos must have run
     * first.
     */
    public static String lookupUiPos(String key) {
        return GameUtil.section(uiPosText, key + ":", key + "End");
    }
}
