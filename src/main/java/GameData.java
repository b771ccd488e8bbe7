/**
 * 【数据】游戏数据中心。
 */
public final class GameData {
    public static short[] enemyIds;
    public static String[] enemyDisplayNames;
    public static byte[][] enemyChangeIds;
    public static String[] enemyAnims;
    public static int[] enemyMaxHealths;
    public static byte[] enemyMoveSteps;
    public static short[] enemyDetectRanges;
    public static short[] enemyAttackRanges;
    public static short[] enemyDamages;
    public static short[] enemyArmors;
    public static short[] enemyAttackTypes;
    public static short[] enemyAttackIntervals;
    public static byte[] enemyResistances;
    public static short[][][] enemyDrops;
    public static short[][] enemyDropChances;
    public static byte[] enemyScores;
    public static byte[] groupCodes;
    public static byte[] enemyFlinchThresholds;
    public static byte[] enemyFlinchIntervals;
    public static byte[] enemyRemoveFlags;
    public static byte[] attackTypeIds;
    public static short[] attackTypeAmmoIds;
    public static short[] attackTypeRanges;
    public static short[] weaponIds;
    public static String[] names;
    public static byte[] weaponPrices;
    public static short[] weaponPowers;
    public static byte[] weaponReloadTimes;
    public static byte[][] weaponBulletLevels;
    public static short[] weaponSoundIds;
    public static short[][] weaponBulletIds;
    public static short[] weaponFireRates;
    public static byte[] weaponUpgradeGains;
    public static int[] weaponClipSizes;
    public static byte[] weaponRanges;
    public static String[] faceFiles;
    public static int[] weaponKinds;
    public static byte[] weaponIconIndexes;
    public static String[] weaponUpgradeCosts;
    public static String[] weaponDescriptions;
    public static byte[] weaponHalfFlinchFlags;
    public static short[] ammoIds;
    public static byte[] ammoKinds;
    public static byte[] ammoSpeeds;
    public static short[] ammoPowers;
    public static short[] ammoRadii;
    public static String[] ammoEffectAnims;
    public static byte[][] ammoFlags;
    public static byte[] ammoSoundIds;
    public static String[] ammoBodyAnims;
    public static String[] ammoTailAnims;
    public static String[] ammoHudImages;
    public static byte[] ammoHudMaxBullets;
    public static String[] itemNames;
    public static byte[] itemAvIconIds;
    public static byte[] itemTypes;
    public static short[][] dropTables;
    public static byte[] musicIds;
    public static short[] aiValues;
    public static String[] aiNames;
    public static byte[] imgIconSizes;
    public static String[] skillLabels;
    public static byte[] hitFlags;
    public static byte[] speedLevels;
    public static String[] itemDescriptions;
    public static String[] musicPaths;
    public static byte[] skillIds;
    public static byte[] skillTypes;
    public static String[] avIconNames;
    public static byte[] changeIds;
    public static byte[] emotionIds;
    public static String[] emotionNames;
    public static short[] itemIds;
    public static byte[] questStates;
    public static byte[] questFlags;
    public static byte[][] itemIcons;
    public static short[][] mapSpawns;
    public static byte[][] mapLayers;
    public static byte[] mapFlags;
    public static short[][] mapExits;
    public static byte[][] mapCollision;
    public static byte[] challengeIds;
    public static String[][] changeFromNames;
    public static short[][] itemTables;
    public static String[][] changeToNames;
    /**
     * Config text read by loadTeamConfig, which sets it to null afterwards, so it can be read only
     * once.
     */
    public static String rawConfig;
    public static short[] storyStartScene;
    public static short[] survivalStartScene;
    public static byte finishedFlag;
    public static boolean firstBufferOn;
    public static boolean vibrateOn;
    /**
     * MainMenuScreen offers its settings entry only when music or sound is enabled.
     */
    public static boolean musicEnabled;
    public static boolean soundEnabled;
    /**
     * Text of /data/uiPos.txt, filled by loadUiPos and searched by lookupUiPos.
     */
    private static String uiPosText;
    public static String[] weaponNames;
    public static short[][] itemEffects;
    public static byte[] itemPrices;
    public static byte[] speeds;
    public static int[] musicKinds;
    public static short[] imgIconIds;
    public static String[] imgIconNames;
    public static String[] imgIconAltNames;
    public static byte[] avIconIds;
    public static short[] attackIds;
    public static short[][] attackPaths;
    public static String[] challengeNames;
    public static short[][] challengeGoals;

    /**
     * Linear search that returns the first index whose byte equals value, or -1 when arr is null
     * or nothing matches. Bytes are sign-extended before the compare, so a stored -1 matches value
     * -1, while a value such as 200, outside -128..127, can never match.
     */
    public static short indexOfByte(byte[] arr, int value) {
        for (short i = 0; arr != null && i < arr.length; ++i)
            if (arr[i] == value) return i;
        return -1;
    }

    /**
     * Same first-match search over shorts; a null array gives -1 instead of an exception.
     */
    public static short indexOfShort(short[] arr, int value) {
        for (short i = 0; arr != null && i < arr.length; ++i)
            if (arr[i] == value) return i;
        return -1;
    }

    /**
     * Builds the team from the "team" short list in rawConfig, one BattleRole per id with its
     * other three arguments 0, then reads the finishedEvent ints. rawConfig must be set before the
     * call. Without a team list, SaveManager.teamRoles keeps its earlier value.
     */
    public static void loadTeamConfig() {
        short[] teamIds = GameUtil.readShorts(rawConfig, "team");
        if (teamIds != null) {
            SaveManager.teamRoles = new Actor[teamIds.length];
            for (byte i = 0; i < teamIds.length; ++i)
                SaveManager.teamRoles[i] = new BattleRole(teamIds[i], 0, 0, 0);
        }
        // finishedEvents is read whether or not a team list was found.
        SaveManager.finishedEvents = GameUtil.readInts(rawConfig, "finishedEvent");
        // Dropping the text frees it, and a second call finds rawConfig null.
        rawConfig = null;
    }

    public static void loadUiPos() {
        uiPosText = GameUtil.readText("/data/uiPos.txt");
    }

    /**
     * Returns the text between key + ":" and key + "End", so the key "menu" reads the block from
     * "menu:" to "menuEnd". loadUiPos must have run first, otherwise the search runs on null.
     */
    public static String lookupUiPos(String key) {
        return GameUtil.section(uiPosText, key + ":", key + "End");
    }
}
