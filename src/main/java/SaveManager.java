/*
 * Saves and restores game progress in MIDP record stores. One head record lists each mode's three
 * save slots and which modes are open, and one record per mode and slot holds the full game state.
 * That state lives in public static fields: buildGameData writes them in a fixed order and
 * loadGame reads them back in the same order, so the two methods must always change together.
 * Every value passes through paired write/read helpers that trace a label which is never stored.
 * initModeNames must run before any head or slot call, and reset puts the per-game fields back to
 * their defaults.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveManager {

    /**
     * Static camera whose current weapon loadGame matches against loaded weapons by serial number;
     * reset replaces it with a new Camera and sets its shortcut item.
     */
    public static Camera camera;
    public static Actor[] teamRoles;
    public static Equipment[] teamEquips;
    /**
     * Each row is saved as two ints, item id then count, so every row needs at least two elements.
     */
    public static int teamItems[][];
    public static int teamMoney;
    public static short[] openedBoxNums;
    /**
     * Rows of three shorts (id, map id, a third value) saved and loaded as one triple; loadGame
     * appends one row per saved entry.
     */
    public static short[][] moveBoxData;
    public static short[] mechAlready;
    public static short[] deleteRoleIds;
    public static boolean allowShowRadar;
    /**
     * Parallel to cnNames: entry i of both arrays is written as one pair, so the two arrays must
     * have the same length.
     */
    public static short[] cnIds;
    public static String[] cnNames;
    public static int[] finishedEvents;
    public static int phase;
    public static Task[] doTasks;
    public static boolean openRoleInfoUI;
    public static boolean openWeaponUI;
    public static boolean openSysUI;
    public static boolean openMapUI;
    public static boolean openShortCutUI;
    public static boolean openFindUI;
    public static boolean openFlagH;
    public static boolean openFlagI;

    /**
     * Saved from this field, but on load the stored value is handed to GameCanvas.setMusicVolume
     * rather than assigned here.
     */
    public static byte musicVolume;
    public static byte soundVolume;
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static boolean passFlag; // 关卡是否已通过
    public static byte alreadyRescueCount; // 已拯救的人数
    public static boolean openRemSkill;

    public static byte difficultyLevel;

    /**
     * Parallel to Trap.mechNums by index: save pairs mechStates[i] with Trap.mechNums[i], so its
     * length must not exceed that table's.
     */
    public static byte[] mechStates;
    /**
     * Stored by position with no id; load writes element j directly, so this array must be at
     * least as long as the saved count.
     */
    public static short[] mechineStates;
    /**
     * Parallel to Task.taskIds by index; reset makes it a zero-filled array of that same length.
     */
    public static byte[] taskStates;
    /**
     * Parallel to GameData.challengeIds by index; load finds each saved id's position in that
     * table.
     */
    public static byte[] challengeStates;

    /**
     * Store name of the head record, and with "_bak" appended, of its backup copy; null until
     * initModeNames runs.
     */
    private static String headRecordName;
    public static String[] modeNames; // 游戏可用模式名称
    //slotRecordNames = {{剧情模式：档一，档二，档三},{无限模式：档一，档二，档三},{生存模式：档一，档二，档三}}
    private static String[][] slotRecordNames; // 每个模式三个存档位的记录名

    private static boolean[] modeOpened; // 游戏模式是否开启
    /**
     * Indexed [mode][slot]; an empty string marks an empty slot for hasSavedData, and saveGame
     * fills it with the current scene name.
     */
    public static String[][] slotTitles;
    public static String[][] slotTimes;
    /**
     * -1 marks a slot that has never been saved; saveGame stores difficultyLevel here.
     */
    public static byte[][] slotDifficulties;
    /**
     * Starts at 0 and selects which row of slotRecordNames and the slot tables saveGame and
     * loadGame use.
     */
    private static byte currentMode; // 记录当前的游戏模式
    /**
     * Next value nextSerial hands out; reset sets it back to 1000.
     */
    private static short serialCounter = 1000;

    /**
     * Builds the names and per-slot tables once. The null check on slotRecordNames makes later
     * calls do nothing, so slot titles already loaded are not wiped. A record name is
     * Config.rmsNames[0] + mode prefix + slot number; for example, slot index 1 of mode 2 gives
     * rmsNames[0] + "exist_2".
     */
    public static void initModeNames() {
        if (slotRecordNames == null) {
            modeNames = new String[]{"剧情模式", "无限模式", "生存模式"};
            slotRecordNames = new String[modeNames.length][3];
            for (int i = 0; i < 3; i++) {
                slotRecordNames[0][i] = Config.rmsNames[0] + "story_" + (i + 1);
                slotRecordNames[1][i] = Config.rmsNames[0] + "recom_" + (i + 1);
                slotRecordNames[2][i] = Config.rmsNames[0] + "exist_" + (i + 1);
            }
            // Only mode 0 is open at first; loadHeadArchive or openMode change the other entries.
            modeOpened = new boolean[modeNames.length];
            modeOpened[0] = true;

            slotTitles = new String[modeNames.length][3];
            slotTimes = new String[modeNames.length][3];
            slotDifficulties = new byte[modeNames.length][3];
            for (int i = 0; i < slotTitles.length; i++) {
                for (int j = 0; j < slotTitles[i].length; j++) {
                    slotTitles[i][j] = "";
                    slotTimes[i][j] = "";
                    slotDifficulties[i][j] = -1;
                }
            }
            // Set last, inside the same guard, so the head record name exists only once the tables
            // it describes exist.
            headRecordName = Config.rmsNames[0] + "hand";
        }
    }

    /**
     * Only 0, 1 and 2 pass, which match the three entries of modeNames and the three rows of every
     * slot table.
     */
    public static boolean isValidMode(int modeId) {
        if (modeId == 0 || modeId == 1 || modeId == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * currentMode is a byte widened to int for the comparison, so ids outside the byte range never
     * match.
     */
    public static boolean isCurrentMode(int modeId) {
        if (modeId == currentMode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An invalid id leaves currentMode unchanged and only prints a message.
     */
    public static void setMode(int modeId) {
        if (isValidMode(modeId)) {
            currentMode = (byte) modeId;
            System.out.println("设置模式成功 当前模式：" + modeNames[currentMode]);
        } else {
            System.out.println("设置游戏模式失败，不存在的游戏模式:" + modeId);
        }
    }

    /**
     * Rewrites the head record at once, so the unlock is kept even if no game save follows.
     */
    public static void openMode(byte modeId) {
        if (isValidMode(modeId)) {
            modeOpened[modeId] = true;
            saveHeadArchive();
        } else {
            System.out.println("打开游戏模式失败，不存在的游戏模式:" + modeId);
        }
    }

    /**
     * An id outside 0..2 reports open: isModeOpen(5) is true, while isModeOpen(1) is false until
     * openMode(1) or a loaded head record sets it.
     */
    public static boolean isModeOpen(int modeId) {
        boolean open = true;
        if (isValidMode(modeId)) {
            open = (modeOpened[modeId]);
        }
        return open;
    }

    /**
     * True as soon as any of the mode's three slot titles is non-empty; an invalid id gives false
     * without touching the tables.
     */
    public static boolean hasSavedData(byte modeId) {
        boolean has = false;
        if (isValidMode(modeId)) {
            for (int i = 0; i < slotTitles[modeId].length; i++) {
                if (!slotTitles[modeId][i].equals("")) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    public static byte getMode() {
        return currentMode;
    }

    /**
     * Post-increment: the first call after reset returns 1000, the next 1001.
     */
    public static short nextSerial() {
        return serialCounter++;
    }

    /**
     * Covers exactly the six UI flags that buildGameData saves; openFlagH and openFlagI are left
     * as they are.
     */
    public static void setUiFlags(boolean flag) {
        openRoleInfoUI = flag;
        openWeaponUI = flag;
        openSysUI = flag;
        openMapUI = flag;
        openShortCutUI = flag;
        openFindUI = flag;
    }

    /**
     * 保存头档
     */
    public static void saveHeadArchive() {
        try {
            System.out.println("------头记录 存档-------");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // For each mode, then each slot: title (UTF), time (UTF), difficulty (byte). With 3
            // modes by 3 slots that is nine triples before the mode flags, and loadHeadArchive
            // reads them in exactly this order.
            for (int i = 0; i < slotTitles.length; i++) {
                for (int j = 0; j < slotTitles[i].length; j++) {
                    SaveManager.writeStringField(dos, slotTitles[i][j], "Model_TitleName");
                    SaveManager.writeStringField(dos, slotTimes[i][j], "Model_Time");
                    SaveManager.writeByteField(dos, slotDifficulties[i][j], "Model_DL");
                }
            }
            // One boolean per mode follows the slot triples, and passFlag comes last.
            for (int i = 0; i < modeOpened.length; i++) {
                SaveManager.writeBooleanField(dos, modeOpened[i], "Model_Open");
            }

            SaveManager.writeBooleanField(dos, passFlag, "Model_Pass");

            byte[] record = bos.toByteArray();
            if (record != null) {
                // The main record and the "_bak" copy get identical bytes, which gives
                // loadHeadArchive a fallback when the main store cannot be read.
                saveRecord(headRecordName, record);
                System.out.println("------存档完成,数据长度 : " + record.length + "------");
                saveRecord(headRecordName + "_bak", record);
                System.out.println("------更新头文件备份存档------");
            } else {
                System.out.println("获取存储数据失败,数据为空！");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取头档
     */
    public static void loadHeadArchive() {
        try {
            System.out.println("------头记录 取挡-------");
            // loadRecord returns null when the store is missing, empty or unreadable; only then is
            // the backup tried.
            byte[] record = loadRecord(headRecordName);
            //如果头文件不存在，读取头文件的备份存档
            if (record == null) {
                record = loadRecord(headRecordName + "_bak");
                System.out.println("------头文件不存在，搜索头文件备份存档-------");
            }
            if (record != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bis);

                // How much is read depends on the table sizes that initModeNames allocated, so it
                // must run first, and changing the mode or slot counts changes the head record
                // layout.
                for (int i = 0; i < slotTitles.length; i++) {
                    for (int j = 0; j < slotTitles[i].length; j++) {
                        slotTitles[i][j] = SaveManager.readStringField(dis, "Model_TitleName");
                        slotTimes[i][j] = SaveManager.readStringField(dis, "Model_Time");
                        slotDifficulties[i][j] = SaveManager.readByteField(dis, "Model_DL");
                    }
                }
                for (int i = 0; i < modeOpened.length; i++) {
                    modeOpened[i] = SaveManager.readBooleanField(dis, "Model_Open");
                }
                passFlag = SaveManager.readBooleanField(dis, "Model_Pass");
                System.out.println("------取挡完成,数据长度 : " + record.length + "------");
            } else {
                System.out.println("读取存档数据失败,数据为空！");
            }
        } catch (Exception e) {
            // Any read error, including running out of bytes, lands here. Fields read before the
            // error keep their new values, and later ones keep the values they had.
            e.printStackTrace();
        }
    }

    /**
     * 保存游戏数据到储存器中
     *
     * @param slotId   档号/索引
     * @param callback 存档完成后调用
     */
    public static void saveGame(int slotId, Callback callback) {
        try {
            System.out.println("------游戏 存档-------");
            // A null record (the game data could not be built) leaves the slot's title, time and
            // record as they were.
            byte[] record = buildGameData();
            if (record != null) {
                // slotId must be 0..2; any other value throws before anything is written, and the
                // outer catch handles it.
                slotTitles[currentMode][slotId] = GameCanvas.instance.battle.scene.getSceneName();
                slotTimes[currentMode][slotId] = Draw.formatCurrentTime();
                // The slot records the difficulty the game was played on, so a slot list can show
                // it without loading the game record.
                slotDifficulties[currentMode][slotId] = difficultyLevel;

                // The head record is saved before the game record. If writing the game data then
                // fails, the slot title and time are already updated.
                saveHeadArchive();

                saveRecord(slotRecordNames[currentMode][slotId], record);
                PurchaseScreen.clearRecords();
                System.out.println("------存档完成,数据长度 : " + record.length + "------");
            } else {
                System.out.println("获取存储数据失败,数据为空！");
            }
            // Runs even when the record is null, but only a built record is reported as saved. An
            // exception thrown before this point skips both the callback and the alert.
            callback.call();
            if (record != null) {
                Alert.show("存档已完成！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取游戏（数据）
     *
     * @param slotId 档号/索引
     */
    public static void loadGame(int slotId) {
        try {
            System.out.println("------游戏 取挡-------");
            // Reads the slot of currentMode, so setMode must already have chosen the mode the
            // player picked.
            byte[] record = loadRecord(slotRecordNames[currentMode][slotId]);
            if (record != null) {
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream(record);
                    DataInputStream dis = new DataInputStream(bis);

                    // BattleScene and Camera read their own sections first, because buildGameData
                    // wrote them first.
                    BattleScene.load(dis);
                    {
                        Camera.load(dis);

                        // ============= 我方参与角色浅层信息 =============
                        byte num = SaveManager.readByteField(dis, "teamRole");
                        // With a count of 0, teamRoles keeps whatever it held before and
                        // refreshTeam is skipped.
                        if (num > 0) {
                            teamRoles = new Actor[num];
                        }
                        for (int i = 0; i < num; ++i) {
                            // Each role is rebuilt as a BattleRole from its saved id alone, with
                            // zero for the other constructor arguments.
                            teamRoles[i] = new BattleRole(SaveManager.readShortField(dis, "teamRole"), 0, 0, 0);
                        }

                        if (num > 0) {
                            Battle.refreshTeam();
                        }

                        // ============= 我方武器信息 =============
                        num = SaveManager.readByteField(dis, "teamEquip");
                        teamEquips = null;
                        for (int i = 0; i < num; ++i) {
                            Equipment weapon = Equipment.create(SaveManager.readShortField(dis, "teamEquip"));
                            weapon.load(dis);
                            Equipment.addToTeam(weapon);
                            // When a loaded weapon has the same serial number as the camera's
                            // current weapon, the camera equips the loaded object, so it holds the
                            // instance just read instead of its earlier one.
                            if ((camera.getWeapon() != null) && (weapon.serialNo == camera.getWeapon().serialNo)) {
                                System.out.println("武器ID：" + weapon.id + " 替换武器ID：" + camera.getWeapon().id);
                                camera.equipWeapon(weapon);
                            }
                        }
                        // ============= 我方道具信息 =============
                        num = SaveManager.readByteField(dis, "teamItems");
                        teamItems = null;
                        for (int i = 0; i < num; ++i) {
                            // Id is read before count, matching the order buildGameData writes
                            // each row.
                            int itemId = SaveManager.readIntField(dis, "teamItems");
                            int itemCount = SaveManager.readIntField(dis, "teamItems");
                            ItemInventory.addItem(itemId, itemCount);
                        }
                        // ============= 我方金钱信息 =============
                        teamMoney = SaveManager.readIntField(dis, "teamMoney");
                        // 已开啟的寶箱編號
                        short size = SaveManager.readShortField(dis, "openedBoxNumArr");
                        // Each number is appended to openedBoxNums as it stands, so the result
                        // holds only the saved entries when the array starts null, as reset leaves
                        // it.
                        for (int i = 0; i < size; ++i) {
                            short cellId = SaveManager.readShortField(dis, "openedBoxNumArr");
                            openedBoxNums = GameUtil.append(openedBoxNums, cellId);
                        }

                        // 陷阱机器状态
                        size = SaveManager.readShortField(dis, "mechState");
                        for (int i = 0; i < size; i++) {
                            short mchnum = SaveManager.readShortField(dis, "mechState_num"); // 机器编号
                            byte mstate = SaveManager.readByteField(dis, "mechState");   // 机器状态
                            // Lookup is by machine number, not position. For example, a saved pair
                            // (12, 1) sets mechStates[k] where Trap.mechNums[k] is 12; a number
                            // not in the table gives a negative index and is skipped.
                            short index = GameData.indexOfShort(Trap.mechNums, mchnum);
                            if (index >= 0) {
                                mechStates[index] = mstate;
                            }
                        }

                        // 已触动的机器
                        size = SaveManager.readByteField(dis, "mechAlready");
                        // The count is a byte here because buildGameData writes this count with
                        // writeByteField.
                        for (int i = 0; i < size; i++) {
                            short mchnum = SaveManager.readShortField(dis, "mechAlready");
                            mechAlready = GameUtil.append(mechAlready, mchnum);
                        }
                        // 已删除的角色编号
                        size = SaveManager.readByteField(dis, "deleteRoleIdArr");
                        for (int i = 0; i < size; ++i) {
                            short roleId = SaveManager.readShortField(dis, "deleteRoleIdArr");
                            deleteRoleIds = GameUtil.append(deleteRoleIds, roleId);
                        }
                        // 大地图雷达是否开放
                        allowShowRadar = SaveManager.readBooleanField(dis, "allowShowRadar");
                        // 记录的编号与名称
                        size = SaveManager.readByteField(dis, "cnId");
                        // Each id and its name are read as one pair and appended to the two
                        // parallel arrays together, which keeps them the same length.
                        for (int i = 0; i < size; ++i) {
                            short id = SaveManager.readShortField(dis, "cnId");
                            String name = SaveManager.readStringField(dis, "cnName");

                            cnIds = GameUtil.append(cnIds, id);
                            cnNames = GameUtil.append(cnNames, name);
                        }
                        // ============= 故事剧情信息 =============
                        // 已完成的事件
                        finishedEvents = null;
                        // finishedEvents is set to null before appending, so this list starts
                        // fresh on every load.
                        final int fecLen = SaveManager.readShortField(dis, "finishedEvents");
                        for (int i = 0; i < fecLen; ++i) {
                            final int event = SaveManager.readIntField(dis, "finishedEvents");
                            finishedEvents = GameUtil.append(finishedEvents,
                                    event);
                        }
                        phase = SaveManager.readIntField(dis, "phase");

                        // 任務狀態長度 short
                        short taskStateCount = SaveManager.readShortField(dis, "taskState");
                        // Task states are matched by task id through Task.taskIds, the same way
                        // machine states are matched by number.
                        for (int j = 0; j < taskStateCount; j++) {
                            short tnum = SaveManager.readShortField(dis, "taskState_num"); // 任務编號
                            byte taskState = SaveManager.readByteField(dis, "taskState");   // 狀態
                            short index_ = GameData.indexOfShort(Task.taskIds, tnum);
                            if (index_ >= 0) {
                                taskStates[index_] = taskState;
                            }
                        }
                        // 進行中的任務 byte
                        short len = SaveManager.readByteField(dis, "doTasks");
                        // The byte count is widened to short; each saved id becomes a new Task
                        // appended to doTasks.
                        for (int j = 0; j < len; j++) {
                            short id = SaveManager.readShortField(dis, "doTasks");
                            doTasks = Task.append(doTasks, new Task(id));
                        }
                        // ============= 是否开启UI信息 =============
                        openRoleInfoUI = SaveManager.readBooleanField(dis, "openRoleInfoUI");
                        openWeaponUI = SaveManager.readBooleanField(dis, "openWeaponUI");
                        openSysUI = SaveManager.readBooleanField(dis, "openSysUI");
                        openMapUI = SaveManager.readBooleanField(dis, "openMapUI");
                        openShortCutUI = SaveManager.readBooleanField(dis, "openShortCutUI");
                        openFindUI = SaveManager.readBooleanField(dis, "openFindUI");
                        // 商店
                        {
                            // ShopPanel reads its own section at the same point in the stream
                            // where ShopPanel.save wrote it.
                            ShopPanel.load(dis);
                        }
                        // ============= 声音设置信息 =============

                        GameCanvas.setMusicVolume(SaveManager.readByteField(dis, "musicVolume"));
                        SaveManager.soundVolume = SaveManager.readByteField(dis, "soundVolume");

                        // These labels differ from the ones used when saving, but labels are only
                        // traced, so the bytes still line up: a count byte, then a short id and a
                        // byte state per entry.
                        byte challengeStateCount = SaveManager.readByteField(dis, "challenge");
                        for (int j = 0; j < challengeStateCount; j++) {
                            short id = SaveManager.readShortField(dis, "challenge");
                            byte state = SaveManager.readByteField(dis, "challenge");
                            // Saved challenge ids are looked up in GameData.challengeIds; unknown
                            // ids give a negative index and are skipped.
                            short index_ = GameData.indexOfByte(GameData.challengeIds, id);

                            if (index_ >= 0) {
                                challengeStates[index_] = state;
                            }
                        }
                        short mechineNumber = SaveManager.readShortField(dis, "mechine");
                        for (int j = 0; j < mechineNumber; j++) {
                            short mechineState = SaveManager.readShortField(dis, "mechine");
                            // Written by position j, since machine states are saved without ids.
                            mechineStates[j] = mechineState;
                        }
                        short moveBoxSize = SaveManager.readShortField(dis, "boxMoveData");
                        for (int s = 0; s < moveBoxSize; s++) {
                            short id = SaveManager.readShortField(dis, "boxMoveData");
                            short mapID = SaveManager.readShortField(dis, "boxMoveData");
                            short reserver = SaveManager.readShortField(dis, "boxMoveData");
                            moveBoxData = GameUtil.append(moveBoxData, new short[]{id, mapID, reserver});
                        }
                        SaveManager.alreadyRescueCount = SaveManager.readByteField(dis, "alreadyRescueCount");
                        SaveManager.openRemSkill = SaveManager.readBooleanField(dis, "openRemSkill");
                        // Difficulty is the last value written, so reading it last ends the
                        // record.
                        difficultyLevel = SaveManager.readByteField(dis, "difficuityLevel");
                    }
                } catch (Exception e) {
                    // A failure part way through leaves the fields read so far set to their new
                    // values and the rest unchanged; the method then carries on as if loading had
                    // finished.
                    e.printStackTrace();
                }
                // What paid points bought since that save was made is given again.
                PurchaseScreen.getOrnamentHeight();

                System.out.println("------取挡完成,数据长度 : " + record.length + "------");
            } else {
                System.out.println("读取存档数据失败,数据为空！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备存档数据
     *
     * @return 序列化后的游戏数据
     */
    private static byte[] buildGameData() {
        // Errors while writing are caught, and null is returned in place of the truncated record.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // The order of the writes below is the record format; loadGame must read every value
            // in this same order and with the same width.
            BattleScene.save(dos);
            Camera.save(dos);

            // ============= 我方参与角色浅层信息 =============
            writeByteField(dos, (teamRoles != null ? (byte) teamRoles.length : 0), "teamRole");
            for (int i = 0; (teamRoles != null) && (i < teamRoles.length); ++i) {
                writeShortField(dos, teamRoles[i].id, "teamRole");
            }
            // ============= 我方武器信息 =============
            writeByteField(dos, (teamEquips != null ? (byte) teamEquips.length : 0), "teamEquip");
            for (int i = 0; (teamEquips != null) && (i < teamEquips.length); ++i) {
                writeShortField(dos, teamEquips[i].id, "teamEquip");
                teamEquips[i].save(dos);
            }
            // ============= 我方道具信息 =============
            writeByteField(dos, (teamItems != null ? (byte) teamItems.length : 0), "teamItems");
            for (int i = 0; (teamItems != null) && (i < teamItems.length); ++i) {
                writeIntField(dos, teamItems[i][0], "teamItems");
                writeIntField(dos, teamItems[i][1], "teamItems");
            }
            // ============= 我方金钱信息 =============
            writeIntField(dos, teamMoney, "teamMoney");
            //已開啟的寶箱編號
            writeShortField(dos, (openedBoxNums != null ? (short) openedBoxNums.length : (short) 0), "openedBoxNumArr");
            // This count is a short, allowing up to 32767 entries.
            for (int i = 0; (openedBoxNums != null) && (i < openedBoxNums.length); ++i) {
                writeShortField(dos, openedBoxNums[i], "openedBoxNumArr");
            }
            //陷阱机器状态存储
            writeShortField(dos, (short) (mechStates.length), "mechState");
            // Every machine state is written with its number from Trap.mechNums, so a later load
            // can find it by number even if the table order changes.
            for (int i = 0; i < mechStates.length; i++) {
                writeShortField(dos, Trap.mechNums[i], "mechState_num");
                writeByteField(dos, mechStates[i], "mechState");
            }
            //已触动的机器
            writeByteField(dos, (mechAlready != null ? (byte) mechAlready.length : 0), "mechAlready");
            for (int i = 0; (mechAlready != null) && (i < mechAlready.length); i++) {
                writeShortField(dos, mechAlready[i], "mechAlready");
            }
            // 已删除的角色编号
            writeByteField(dos, (deleteRoleIds != null ? (byte) deleteRoleIds.length : 0), "deleteRoleIdArr");
            for (int i = 0; (deleteRoleIds != null) && (i < deleteRoleIds.length); ++i) {
                writeShortField(dos, deleteRoleIds[i], "deleteRoleIdArr");
            }
            // 大地图雷达是否开放
            writeBooleanField(dos, allowShowRadar, "allowShowRadar");
            // 记录的编号与名称
            writeByteField(dos, (cnIds != null ? (byte) cnIds.length : 0), "cnId");
            // Both parallel arrays are walked by the length of cnIds, so cnNames must be at least
            // as long.
            for (int i = 0; i < (cnIds != null ? cnIds.length : 0); i++) {
                writeShortField(dos, cnIds[i], "cnId");
                writeStringField(dos, cnNames[i], "cnName");
            }
            // ============= 故事剧情信息 =============
            // 已完成的事件
            writeShortField(dos, (finishedEvents != null ? (short) finishedEvents.length : (short) 0), "finishedEvents");
            for (int i = 0; (finishedEvents != null) && (i < finishedEvents.length); ++i) {
                writeIntField(dos, finishedEvents[i], "finishedEvents");
            }
            writeIntField(dos, phase, "phase");
            //任務狀態
            writeShortField(dos, (short) (taskStates.length), "taskState");
            // Each task state is written with its id from Task.taskIds, so loadGame matches states
            // by id.
            for (int i = 0; i < taskStates.length; i++) {
                writeShortField(dos, Task.taskIds[i], "taskState_num");
                writeByteField(dos, taskStates[i], "taskState");
            }
            //進行中的任務
            writeByteField(dos, (doTasks != null ? (byte) doTasks.length : 0), "doTasks");
            for (int i = 0; (doTasks != null) && (i < doTasks.length); ++i) {
                writeShortField(dos, doTasks[i].id, "doTasks");
            }
            // ============= 是否开启UI信息 =============
            writeBooleanField(dos, openRoleInfoUI, "openRoleInfoUI");
            writeBooleanField(dos, openWeaponUI, "openWeaponUI");
            writeBooleanField(dos, openSysUI, "openSysUI");
            writeBooleanField(dos, openMapUI, "openMapUI");
            writeBooleanField(dos, openShortCutUI, "openShortCutUI");
            writeBooleanField(dos, openFindUI, "openFindUI");
            // 商店
            ShopPanel.save(dos);
            // ============= 声音设置信息 =============
            writeByteField(dos, SaveManager.musicVolume, "musicVolume");
            writeByteField(dos, SaveManager.soundVolume, "soundVolume");

            // The count is the array length cast to one signed byte.
            byte len = (byte) (challengeStates != null ? challengeStates.length : 0);
            writeByteField(dos, len, "challengeState");
            for (int i = 0; i < challengeStates.length; i++) {
                writeShortField(dos, GameData.challengeIds[i], "challengeState");
                writeByteField(dos, challengeStates[i], "challengeState");
            }
            //机器模式
            writeShortField(dos, (short) mechineStates.length, "mechine");
            // Machine states are written by position with no ids, and loadGame puts them back by
            // position.
            for (int i = 0; i < mechineStates.length; i++) {
                writeShortField(dos, mechineStates[i], "mechine");
            }
            //盒子移动状态
            writeShortField(dos, (moveBoxData != null ? (short) moveBoxData.length : (short) 0), "moveBoxData");
            // Each row is written as its three shorts in order, which loadGame reads back as one
            // triple.
            for (int i = 0; (moveBoxData != null) && (i < moveBoxData.length); ++i) {
                writeShortField(dos, moveBoxData[i][0], "moveBoxData");
                writeShortField(dos, moveBoxData[i][1], "moveBoxData");
                writeShortField(dos, moveBoxData[i][2], "moveBoxData");
            }
            writeByteField(dos, SaveManager.alreadyRescueCount, "alreadyRescueCount");
            writeBooleanField(dos, SaveManager.openRemSkill, "openRemSkill");
            writeByteField(dos, SaveManager.difficultyLevel, "difficuityLevel");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when every write succeeded, so a non-null result is always a complete
        // record.
        return bos.toByteArray();
    }

    // 按照我自己的标志 写int
    public static void writeIntField(DataOutputStream dos, int data, String fieldName) throws IOException {
        // The label goes only to the trace; the stored bytes are just writeInt's four big-endian
        // bytes, so labels can differ between save and load without harm.
        OfflineFlag.trace(fieldName + " " + data);
        dos.writeInt(data);
    }

    // 按照我自己的标志 写short
    public static void writeShortField(DataOutputStream dos, short data, String fieldName) throws IOException {
        OfflineFlag.trace(fieldName + " " + data);
        dos.writeShort(data);
    }

    // 按照我自己的标志 写byte
    public static void writeByteField(DataOutputStream dos, byte data, String fieldName) throws IOException {
        OfflineFlag.trace(fieldName + " " + data);
        dos.writeByte(data);
    }

    // 按照我自己的标志 写String
    public static void writeStringField(DataOutputStream dos, String data, String fieldName) throws IOException {
        OfflineFlag.trace(fieldName + " " + data);
        // writeUTF stores a two-byte length followed by modified UTF-8, and throws
        // UTFDataFormatException when the encoded string is longer than 65535 bytes.
        dos.writeUTF(data);
    }

    // 按照我自己的标志 写Boolean
    private static void writeBooleanField(DataOutputStream dos, boolean data, String fieldName) throws IOException {
        // Writes one byte, 1 for true and 0 for false.
        OfflineFlag.trace(fieldName + " " + data);
        dos.writeBoolean(data);
    }

    // 按照我自己的标志 读 int
    public static int readIntField(DataInputStream dis, String fieldName) throws IOException {
        // The value is read before tracing, so a failed read throws before anything is traced.
        int data = dis.readInt();
        OfflineFlag.trace(fieldName + " " + data);
        return data;
    }

    // 按照我自己的标志 读 short
    public static short readShortField(DataInputStream dis, String fieldName) throws IOException {
        short data = dis.readShort();
        OfflineFlag.trace(fieldName + " " + data);
        return data;
    }

    // 按照我自己的标志 读 byte
    public static byte readByteField(DataInputStream dis, String fieldName) throws IOException {
        byte data = dis.readByte();
        OfflineFlag.trace(fieldName + " " + data);
        return data;
    }

    // 按照我自己的标志 读 String
    public static String readStringField(DataInputStream dis, String fieldName) throws IOException {
        // readUTF uses the two-byte length prefix that writeUTF wrote to decide how many bytes
        // form the string.
        String data = dis.readUTF();
        OfflineFlag.trace(fieldName + " " + data);
        return data;
    }

    // 按照我自己的标志 读 Boolean
    private static boolean readBooleanField(DataInputStream dis, String fieldName) throws IOException {
        boolean data = dis.readBoolean();
        OfflineFlag.trace(fieldName + " " + data);
        return data;
    }

    /**
     * 存数据
     *
     * @param recordName 记录库名
     * @param data       要写入的数据
     */
    public static void saveRecord(String recordName, byte[] data) {
        // Opening with create, closing, deleting and reopening leaves an empty store, so after
        // addRecord it holds just this one record, which loadRecord then reads as the first.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(recordName); // 删除之后重新生成
            rs = RecordStore.openRecordStore(recordName, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // The whole array is stored as a single record.
            rs.addRecord(data, 0, data.length); // 写入数据
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore(); // 关闭rs
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 取数据
     *
     * @param recordName 记录库名
     * @return 读取到的数据，没有时为 null
     */
    public static byte[] loadRecord(String recordName) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            // With createIfNecessary false, a missing store throws RecordStoreNotFoundException
            // instead of being created.
            rs = RecordStore.openRecordStore(recordName, false); // 打开记录库
            if (rs != null) {
                // Because saveRecord keeps exactly one record per store, the first element of the
                // enumeration is that record.
                RecordEnumeration re = rs.enumerateRecords(null, null, false); // 枚举记录
                if (re.hasNextElement()) {
                    data = rs.getRecord(re.nextRecordId()); // 读取第一条记录
                }
            }
        } catch (RecordStoreNotFoundException resNotFound) { // 当找不到相应的record时
            System.out.println("未找到指定存档：" + recordName);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore(); // 关闭记录库
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns null for an existing store with no records, and also on every error path above.
        if (data != null) {
            return data;
        } else {
            return null;
        }
    }

    /**
     * 重置游戏数据
     */
    public static void reset() {
        // Only per-game state is reset. Sound settings, passFlag, currentMode and the slot tables
        // stay as they were, so they carry across a new game.
        camera = new Camera(0, 0, 0);
        // key 7 uses an item only through the shortcut: data.txt's first item
        camera.shortcutItem = GameData.itemIds[0];
        teamRoles = null;
        teamEquips = null;
        teamItems = null;
        teamMoney = 0;
        openedBoxNums = null;
        moveBoxData = null;
        mechAlready = null;
        deleteRoleIds = null;
        cnIds = null;
        cnNames = null;
        allowShowRadar = false;
        finishedEvents = null;
        phase = 0;
        doTasks = null;
        openRoleInfoUI = false;
        openWeaponUI = false;
        openSysUI = false;
        openMapUI = false;
        openShortCutUI = false;
        openFindUI = false;
        alreadyRescueCount = 0;
        openRemSkill = false;
        difficultyLevel = 0;

        ShopPanel.resetRecordFlags();
        // Trap and turret states start from the default tables, which also sets the array lengths
        // that buildGameData and loadGame index against.
        SaveManager.mechStates = Draw.copyOf(Trap.defaultMechStates);
        SaveManager.mechineStates = Draw.copyOf(Turret.defaultStates);
        // A new byte array is zero-filled, so every task state starts at 0.
        taskStates = new byte[Task.taskIds.length];
        serialCounter = 1000;
    }
}
