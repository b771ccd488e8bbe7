import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP POST 发送器：发送时启动 {@link RequestTask} 工作线程。
 */
final class HttpPoster implements Runnable {
    /* 当前持有的连接句柄 */
    private HttpConnection connection;
    /**
     * The request code and session are public so callers can set them before send.
     */
    public int requestCode;
    public DataSource session;
    byte[] payload;
    /** 初始化上下文 */
    private DataSource dataSource;

    public HttpPoster(DataSource ctx) {
        dataSource = ctx;
    }

    /**
     * 打开 HTTP 连接并注入标准请求头。
     * @param viaProxy    是否走代理（true 走 proxy，false 直连）
     * @param directUrl   直连 URL
     * @param proxyUrl    代理 URL
     * @param proxyHost   代理主机头
     */
    private HttpConnection openConnection(boolean viaProxy, String directUrl,
                                          String proxyUrl, String proxyHost) throws IOException {
        // The third argument asks for timeout exceptions; with a proxy the real host goes in
        // X-Online-Host.
        connection = (HttpConnection) Connector.open(viaProxy ? proxyUrl : directUrl,
                Connector.READ_WRITE, true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
        connection.setRequestProperty("Content-Language", "zh-cn");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "text/plain");
        if (viaProxy) {
            connection.setRequestProperty("X-Online-Host", proxyHost);
        }

        return connection;
    }

    public final void run() {
    }

    /**
     * 对外主入口：有请求体时启动 {@link #run()} 线程，随后启动 {@link RequestTask} 发送请求。
     */
    public final void send() {
        // run does nothing, so this thread only starts and ends; the request is always sent by
        // RequestTask, payload or not.
        if (payload != null) {
            new Thread(this).start();
        }

        RequestTask requestTask = new RequestTask(dataSource);
        requestTask.payload = payload;
        new Thread(requestTask).start();
    }

}
