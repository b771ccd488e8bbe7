import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class DataSource {
  private static String host;
  private static String fallbackUrl;
  private static String payUrl;
  HttpPoster request;
  boolean busy;

  public DataSource() {
    // These are static, so every new instance rewrites them. The server is the JAD property
    // payServer (on this machine); no carrier gateway is used.
    host = "wap.paygate.example";
    payUrl = Main.self.getAppProperty("payServer");
    fallbackUrl = payUrl;
  }

  public abstract void onResult(int code, int status, String message);

  /**
   * The server reads the payload in this order: short requestCode (3 here), then account and
   * password as length-prefixed UTF.
   */
  public final void sendRequest(String account, String password) {
    HttpPoster poster;
    (poster = new HttpPoster(this)).session = this;
    poster.requestCode = 3;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);

    try {
      out.writeShort(poster.requestCode);
      out.writeUTF(account);
      out.writeUTF(password);
    } catch (IOException e) {
      e.printStackTrace();
    }

    poster.payload = buffer.toByteArray();
    poster.send();
  }

  /**
   * The layout matches sendRequest with requestCode 13 plus a trailing short amount. writeShort
   * keeps only the low 16 bits of amount.
   */
  public final void sendRequestAndWatch(String account, String product, int amount) {
    this.request = new HttpPoster(this);
    this.request.session = this;
    this.request.requestCode = 13;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);

    try {
      out.writeShort(this.request.requestCode);
      out.writeUTF(account);
      out.writeUTF(product);
      out.writeShort(amount);
    } catch (IOException e) {
      e.printStackTrace();
    }

    this.request.payload = buffer.toByteArray();
    this.request.send();
    RequestTask task;
    (task = new RequestTask(this)).startedAt = System.currentTimeMillis();
    // busy is set before the watcher thread starts, so the task sees it from its first run.
    this.busy = true;
    (new Thread(task)).start();
  }

  /**
   * Title and message are URL-encoded before being written. Here requestCode is 4.
   */
  public final void sendEncodedRequest(String account, String product, String title, String message) {
    HttpPoster poster;
    (poster = new HttpPoster(this)).session = this;
    poster.requestCode = 4;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);

    try {
      out.writeShort(poster.requestCode);
      out.writeUTF(account);
      out.writeUTF(product);
      out.writeUTF(GameUtil.urlEncode(title));
      out.writeUTF(GameUtil.urlEncode(message));
    } catch (IOException e) {
      e.printStackTrace();
    }

    poster.payload = buffer.toByteArray();
    poster.send();
  }

  static String getPayUrl() {
    return payUrl;
  }

  static String getFallbackUrl() {
    return fallbackUrl;
  }

  static String getHost() {
    return host;
  }
}
