/*
 * Keeps the player's online account and a per-run score session, and builds binary payloads that
 * are posted through HttpPoster. Account fields are persisted under storeKey via SaveManager in a
 * fixed order, and loadProfile reads them back in that same order. beginSession must run before
 * recordKill, since it allocates killCounts; endSession clears the session again. Each request
 * shows a busy panel that stays until hideBusyPanel is called, and drawBusyPanel paints it while
 * it is set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ScoreManager {
    /**
     * Written into every request payload.
     */
    private static String versionTag = "057";
    /**
     * The account fields start empty, and isLoggedIn treats an empty username as logged out.
     */
    private static String username = "";
    private static String password = "";
    private static String nickName = "";
    private static String phoneNumber = "";
    private static int score;
    private static short reviveCount;
    /**
     * Parallel to GameData.enemyIds: one kill counter per enemy index. It is null outside a
     * session.
     */
    private static short[] killCounts;
    private static long startTime;
    private static LoadingText busyPanel;
    /**
     * The record name is the first configured store name with "net" appended.
     */
    private static String storeKey = new StringBuffer().append(Config.rmsNames[0]).append("net").toString();

    /**
     * Returns a new array ordered username, password, nickName, phoneNumber.
     */
    public static String[] getAccount() {
        return new String[]{username, password, nickName, phoneNumber};
    }

    /**
     * Memory is updated before writing, so the new values stay in effect even if the save throws.
     * Each value is written with a field tag, and the order here must match loadProfile.
     */
    public static void saveProfile(String username, String password, String nickName, String phoneNumber) {
        ScoreManager.username = username;
        ScoreManager.password = password;
        ScoreManager.nickName = nickName;
        ScoreManager.phoneNumber = phoneNumber;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out;
            SaveManager.writeStringField(out = new DataOutputStream(buffer), ScoreManager.username, "username");
            SaveManager.writeStringField(out, ScoreManager.password, "password");
            SaveManager.writeStringField(out, ScoreManager.nickName, "nickName");
            SaveManager.writeStringField(out, ScoreManager.phoneNumber, "phonenumber");
            System.out.println("------Net 存档-------");
            byte[] bytes;
            if ((bytes = buffer.toByteArray()) != null) {
                SaveManager.saveRecord(storeKey, bytes);
                System.out.println(new StringBuffer().append("------存档完成,数据长度 : ").append(bytes.length).append("------").toString());
                return;
            }
            System.out.println("获取存储数据失败,数据为空！");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    public static boolean isLoggedIn() {
        if (!username.equals("")) {
            return true;
        }
        return false;
    }

    public static int getScore() {
        return score;
    }

    /**
     * Zeroes the score and revives, sizes killCounts to the enemy table and stamps the start time
     * in milliseconds.
     */
    public static void beginSession() {
        score = 0;
        reviveCount = 0;
        killCounts = new short[GameData.enemyIds.length];
        startTime = System.currentTimeMillis();
    }

    /**
     * Adds the enemy's score from the same table index and counts the kill. It needs an active
     * session, because killCounts is null otherwise.
     */
    public static void recordKill(short spriteId) {
        short index = GameData.indexOfShort(GameData.enemyIds, spriteId);
        score += GameData.enemyScores[index];
        killCounts[index]++;
    }

    public static void countRevive() {
        reviveCount++;
    }

    /**
     * Resets only while a session is active, so a second call does nothing.
     */
    public static void endSession() {
        if (killCounts != null) {
            score = 0;
            reviveCount = 0;
            killCounts = null;
            startTime = 0;
        }
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * Checks in order: logged in, phone number present, then a score above zero and strictly above
     * bestScore. For example, a score of 120 against a best of 120 is refused as not higher.
     * Refusals end in an alert; only an accepted score sends a request.
     */
    public static void uploadScore(DataSource source, int bestScore) {
        if (isLoggedIn()) {
            if (phoneNumber.equals("")) {
                Alert.show("您个人资料中的电话号码尚未填写，无法上传积分，是否现在去完善个人资料？", (byte) 5);
            } else {
                int valid = 1;
                StringBuffer reason = new StringBuffer();
                if (score < 0) {
                    valid = 0;
                    reason.append("本次挑战积分无效，无法上传");
                } else if (score == 0) {
                    valid = 0;
                    reason.append("本次挑战积分为0，无法上传");
                } else if (score <= bestScore) {
                    valid = 0;
                    reason.append(new StringBuffer().append("本次挑战积分").append(score).append("，未高于您之前的最高积分").append(bestScore).append("，无法上传").toString());
                }
                if (valid == 0) {
                    reason.append("，是否立即进入挑战排行？");
                    Alert.show(reason.toString(), (byte) 4);
                } else {
                    String cid;
                    // Uses "00" when the application property is not set.
                    if ((cid = Main.self.getAppProperty("cid")) == null) {
                        cid = "00";
                    }
                    StringBuffer body;
                    (body = new StringBuffer()).append("data:\r\n");
                    for (int index = 0; killCounts != null && index < killCounts.length; index++) {
                        if (killCounts[index] > 0) {
                            body.append(new StringBuffer().append(GameData.enemyIds[index]).append("\t").toString());
                            body.append(new StringBuffer().append(GameData.enemyDisplayNames[index]).append("\t").toString());
                            body.append(new StringBuffer().append(GameData.enemyScores[index]).append("\t").toString());
                            body.append(killCounts[index]);
                            body.append("\r\n");
                        }
                    }
                    body.append("dataEnd\r\n");
                    body.append(new StringBuffer().append("relive=").append(reviveCount).append("\r\n").toString());
                    body.append(new StringBuffer().append("startTime=").append(Draw.formatTime(startTime)).append("\r\n").toString());
                    body.append(new StringBuffer().append("endTime=").append(Draw.formatCurrentTime()).toString());
                    System.out.println(body.toString());
                    HttpPoster request;
                    (request = new HttpPoster(source)).session = source;
                    request.requestCode = 14;
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(buffer);
                    try {
                        // The payload fields are positional with no names: code 14, username,
                        // password, version, byte 1, score, encoded cid, encoded body, int 1.
                        out.writeShort(request.requestCode);
                        out.writeUTF(username);
                        out.writeUTF(password);
                        out.writeUTF(versionTag);
                        out.writeByte(1);
                        out.writeInt(score);
                        out.writeUTF(GameUtil.urlEncode(cid));
                        out.writeUTF(GameUtil.urlEncode(body.toString()));
                        out.writeInt(1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    request.payload = buffer.toByteArray();
                    request.send();
                    // The panel is set after send, and only hideBusyPanel clears it.
                    showBusyPanel();
                }
            }
        } else {
            Alert.show("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", (byte) 5);
        }
    }

    /**
     * Needs no login, so username may be empty. It writes code 8, the version, byte 1, the
     * username, then shorts 1 and 10.
     */
    public static void requestRanking(DataSource source) {
        HttpPoster request;
        (request = new HttpPoster(source)).session = source;
        request.requestCode = 8;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeShort(request.requestCode);
            out.writeUTF(versionTag);
            out.writeByte(1);
            out.writeUTF(username);
            out.writeShort(1);
            out.writeShort(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
        request.payload = buffer.toByteArray();
        request.send();
        showBusyPanel();
    }

    /**
     * Unlike the upload, the version comes before the username and password here. Without a login,
     * it shows the same alert as uploadScore and sends nothing.
     */
    public static void requestBestScore(DataSource source) {
        if (isLoggedIn()) {
            HttpPoster request;
            (request = new HttpPoster(source)).session = source;
            request.requestCode = 9;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            try {
                out.writeShort(request.requestCode);
                out.writeUTF(versionTag);
                out.writeUTF(username);
                out.writeUTF(password);
                out.writeByte(1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            request.payload = buffer.toByteArray();
            request.send();
            showBusyPanel();
            return;
        }
        Alert.show("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", (byte) 5);
    }

    /**
     * Does nothing when no panel is set.
     */
    public static void drawBusyPanel(Graphics graphics) {
        if (busyPanel != null) {
            busyPanel.draw(graphics);
        }
    }

    private static void showBusyPanel() {
        busyPanel = new LoadingText("服务器交互中");
    }

    public static void hideBusyPanel() {
        busyPanel = null;
    }

    public static boolean isBusy() {
        if (busyPanel != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads the fields in the order saveProfile wrote them. With no stored record, the in-memory
     * account keeps its current values. If a read throws, fields assigned earlier keep their new
     * values and the rest stay as they were.
     */
    public static void loadProfile() {
        try {
            System.out.println("------Net 取挡-------");
            byte[] bytes;
            if ((bytes = SaveManager.loadRecord(storeKey)) != null) {
                ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
                DataInputStream in;
                username = SaveManager.readStringField(in = new DataInputStream(buffer), "username");
                password = SaveManager.readStringField(in, "password");
                nickName = SaveManager.readStringField(in, "nickName");
                ScoreManager.phoneNumber = SaveManager.readStringField(in, "phonenumber");
                System.out.println(new StringBuffer().append("------取挡完成,数据长度 : ").append(bytes.length).append("------").toString());
                return;
            }
            System.out.println("读取存档数据失败,数据为空！");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }
}
