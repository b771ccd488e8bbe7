// Stand-in for the game's server, for local runs and tests only: it is not the real service.
// Start from the project root: java stubs/GameServer.java [port]   (default 8765, 127.0.0.1 only)
// It reads the request layout DataSource and ScoreManager write (short request code, then the
// fields) and answers short code, short status (0 = ok), UTF text in the game's key=value/section
// text. Accounts (made on first use) and scores are kept in memory. Coin payments (13) always end unpaid.

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();
    private final List<String> messages = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        GameServer server = new GameServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
                server.answer(in, new DataOutputStream(reply));
            }
            exchange.sendResponseHeaders(200, reply.size());
            try (OutputStream out = exchange.getResponseBody()) {
                reply.writeTo(out);
            }
        });
        http.start();
        System.out.println("game server stand-in on http://127.0.0.1:" + port + "/payServer.do");
    }

    synchronized void answer(DataInputStream in, DataOutputStream out) throws IOException {
        int code = in.readShort();
        String reply;
        int status = 0;
        if (code == 3) {
            String account = in.readUTF();
            String password = in.readUTF();
            passwords.putIfAbsent(account, password);
            if (passwords.get(account).equals(password)) {
                reply = "nickname=" + account + "\r\ncoin=0\r\ndiscount=100";
            } else {
                status = 1;
                reply = "密码错误";
            }
        } else if (code == 4) {
            String account = in.readUTF();
            in.readUTF();
            messages.add(account + ": " + decode(in.readUTF()) + " " + decode(in.readUTF()));
            reply = "order=" + messages.size();
        } else if (code == 8) {
            in.readUTF();
            in.readByte();
            String user = in.readUTF();
            int start = in.readShort();
            int count = in.readShort();
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(scores.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            StringBuilder text = new StringBuilder("rank:\r\n");
            int yourRank = 0;
            for (int i = 0; i < ranked.size(); i++) {
                Map.Entry<String, Integer> e = ranked.get(i);
                if (i + 1 >= start && i + 1 < start + count) {
                    text.append(i + 1).append('\t').append(e.getKey()).append("\t0\t").append(e.getValue()).append("\r\n");
                }
                if (e.getKey().equals(user)) {
                    yourRank = Math.min(i + 1, 127);
                }
            }
            text.append("rankEnd\r\nyourRank=").append(yourRank).append("\r\nyourScore=").append(scores.getOrDefault(user, 0));
            reply = text.toString();
        } else if (code == 9 || code == 14) {
            String tag = code == 9 ? in.readUTF() : null;
            String user = in.readUTF();
            String password = in.readUTF();
            passwords.putIfAbsent(user, password);
            if (!password.equals(passwords.get(user))) {
                status = 1;
                reply = "账号或密码错误";
            } else if (code == 9) {
                reply = "bestScore=" + scores.getOrDefault(user, 0);
            } else {
                in.readUTF();
                in.readByte();
                scores.merge(user, in.readInt(), Math::max);
                reply = "result=ok";
            }
        } else if (code == 13) {
            status = 1;
            reply = "逍遥币余额不足，支付未完成";
        } else {
            status = 1;
            reply = "未知请求";
        }
        out.writeShort(code);
        out.writeShort(status);
        out.writeUTF(reply);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }
}
