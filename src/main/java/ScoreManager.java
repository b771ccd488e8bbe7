import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ScoreManager {
    private static String versionTag = "057";
    private static String username = "";
    private static String password = "";
    private static String nickName = "";
    private static String phoneNumber = "";
    private static int score;
    private static short reviveCount;
    private static short[] hitCounts;
    private static long startTime;
    private static LoadingText busyPanel;
    private static String storeKey = new StringBuffer().append(Config.rmsNames[0]).append("net").toString();

    public static String[] getAccount() {
        return new String[]{username, password, nickName, phoneNumber};
    }

    public static void saveProfile(String username, String password, String nickName, String phoneNumber) {
        ScoreManager.username = username;
        ScoreManager.password = password;
        ScoreManager.nickName = nickName;
        ScoreManager.phoneNumber = phoneNumber;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream stream1;
            SaveManager.writeStringField(stream1 = new DataOutputStream(stream), ScoreManager.username, "username");
            SaveManager.writeStringField(stream1, ScoreManager.password, "password");
            SaveManager.writeStringField(stream1, ScoreManager.nickName, "nickName");
            SaveManager.writeStringField(stream1, ScoreManager.phoneNumber, "phonenumber");
            System.out.println("------Net 存档-------");
            byte[] bytes;
            if ((bytes = stream.toByteArray()) != null) {
                SaveManager.saveRecord(storeKey, bytes);
                System.out.println(new StringBuffer().append("------存档完成,数据长度 : ").append(bytes.length).append("------").toString());
                return;
            }
            System.out.println("获取存储数据失败,数据为空！");
            return;
        } catch (IOException e) {
            IOException ex = e;
            ex.printStackTrace();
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

    public static void beginSession() {
        score = 0;
        reviveCount = 0;
        hitCounts = new short[GameData.spriteIds.length];
        startTime = System.currentTimeMillis();
    }

    public static void recordHit(short spriteId) {
        short index = GameData.indexOfShort(GameData.spriteIds, spriteId);
        score += GameData.typeCodes[index];
        hitCounts[index]++;
    }

    public static void countRevive() {
        reviveCount++;
    }

    public static void endSession() {
        if (hitCounts != null) {
            score = 0;
            reviveCount = 0;
            hitCounts = null;
            startTime = 0;
        }
    }

    public static long getStartTime() {
        return startTime;
    }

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
                    String appProperty;
                    if ((appProperty = Main.self.getAppProperty("cid")) == null) {
                        appProperty = "00";
                    }
                    StringBuffer body;
                    (body = new StringBuffer()).append("data:\r\n");
                    for (int index = 0; hitCounts != null && index < hitCounts.length; index++) {
                        if (hitCounts[index] > 0) {
                            body.append(new StringBuffer().append(GameData.spriteIds[index]).append("\t").toString());
                            body.append(new StringBuffer().append(GameData.stringTable[index]).append("\t").toString());
                            body.append(new StringBuffer().append(GameData.typeCodes[index]).append("\t").toString());
                            body.append(hitCounts[index]);
                            body.append("\r\n");
                        }
                    }
                    body.append("dataEnd\r\n");
                    body.append(new StringBuffer().append("relive=").append(reviveCount).append("\r\n").toString());
                    body.append(new StringBuffer().append("startTime=").append(Draw.formatTime(startTime)).append("\r\n").toString());
                    body.append(new StringBuffer().append("endTime=").append(Draw.formatCurrentTime()).toString());
                    System.out.println(body.toString());
                    String user = username;
                    String pass = password;
                    String tag = versionTag;
                    int playerScore = score;
                    String text = body.toString();
                    int flag = 1;
                    String bodyText = text;
                    String cid = appProperty;
                    int scoreValue = playerScore;
                    int unused = 1;
                    String tagCopy = tag;
                    String passCopy = pass;
                    String userCopy = user;
                    DataSource sourceCopy = source;
                    HttpPoster request;
                    (request = new HttpPoster(sourceCopy)).session = sourceCopy;
                    request.retryCount = 14;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream stream1 = new DataOutputStream(stream);
                    try {
                        stream1.writeShort(request.retryCount);
                        stream1.writeUTF(userCopy);
                        stream1.writeUTF(passCopy);
                        stream1.writeUTF(tagCopy);
                        stream1.writeByte(1);
                        stream1.writeInt(scoreValue);
                        stream1.writeUTF(GameUtil.urlEncode(cid));
                        stream1.writeUTF(GameUtil.urlEncode(bodyText));
                        stream1.writeInt(1);
                    } catch (IOException e) {
                        IOException ex = e;
                        ex.printStackTrace();
                    }
                    request.payload = stream.toByteArray();
                    request.send();
                    showBusyPanel();
                }
            }
        } else {
            Alert.show("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", (byte) 5);
        }
    }

    public static void uploadRecord(DataSource source) {
        String tag = versionTag;
        String user = username;
        int limit = 10;
        int flag = 1;
        String userText = user;
        int flag2 = 1;
        String tagText = tag;
        DataSource sourceCopy = source;
        HttpPoster request;
        (request = new HttpPoster(sourceCopy)).session = sourceCopy;
        request.retryCount = 8;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream stream1 = new DataOutputStream(stream);
        try {
            stream1.writeShort(request.retryCount);
            stream1.writeUTF(tagText);
            stream1.writeByte(1);
            stream1.writeUTF(userText);
            stream1.writeShort(1);
            stream1.writeShort(10);
        } catch (IOException e) {
            IOException ex = e;
            ex.printStackTrace();
        }
        request.payload = stream.toByteArray();
        request.send();
        showBusyPanel();
    }

    public static void uploadSignOut(DataSource source) {
        if (isLoggedIn()) {
            String tag = versionTag;
            String user = username;
            String pass = password;
            int flag = 1;
            String passText = pass;
            String userText = user;
            String tagText = tag;
            DataSource sourceCopy = source;
            HttpPoster request;
            (request = new HttpPoster(sourceCopy)).session = sourceCopy;
            request.retryCount = 9;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream stream1 = new DataOutputStream(stream);
            try {
                stream1.writeShort(request.retryCount);
                stream1.writeUTF(tagText);
                stream1.writeUTF(userText);
                stream1.writeUTF(passText);
                stream1.writeByte(1);
            } catch (IOException e) {
                IOException ex = e;
                ex.printStackTrace();
            }
            request.payload = stream.toByteArray();
            request.send();
            showBusyPanel();
            return;
        }
        Alert.show("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", (byte) 5);
    }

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

    public static void loadProfile() {
        try {
            System.out.println("------Net 取挡-------");
            byte[] bytes;
            if ((bytes = SaveManager.loadRecord(storeKey)) != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                DataInputStream stream1;
                username = SaveManager.readStringField(stream1 = new DataInputStream(stream), "username");
                password = SaveManager.readStringField(stream1, "password");
                nickName = SaveManager.readStringField(stream1, "nickName");
                ScoreManager.phoneNumber = SaveManager.readStringField(stream1, "phonenumber");
                System.out.println(new StringBuffer().append("------取挡完成,数据长度 : ").append(bytes.length).append("------").toString());
                return;
            }
            System.out.println("读取存档数据失败,数据为空！");
            return;
        } catch (IOException e) {
            IOException ex = e;
            ex.printStackTrace();
            return;
        }
    }
}
