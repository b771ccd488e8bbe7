import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a request payload to the pay server and hands the reply to the DataSource. The reply body
 * is short code, short status (0 = ok), then the text as UTF. When the server cannot be reached
 * the status is -1 with a message. Without a payload the task only watches a coin payment and
 * reports a timeout if no reply came.
 */
final class RequestTask implements Runnable {
	private static final long TIMEOUT = 30000;
	private DataSource source;
	byte[] payload;
	long startedAt;

	RequestTask(DataSource source) {
		this.source = source;
	}

	public final void run() {
		if (payload == null) {
			// Polls every 200 ms until busy is cleared or 30 s have passed since startedAt, so
			// startedAt must be set before run.
			while (source.busy && System.currentTimeMillis() - startedAt < TIMEOUT) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			if (source.busy) {
				source.busy = false;
				source.onResult(13, -1, "服务器无响应，请稍后再试");
			}
			return;
		}
		// the payload starts with the request code
		int code = (payload[0] & 0xFF) << 8 | payload[1] & 0xFF;
		// These defaults are reported when the server cannot be reached or does not answer HTTP
		// 200. The code stays the request code.
		int status = -1;
		String text = "无法连接服务器，请稍后再试";
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(DataSource.getPayUrl(), Connector.READ_WRITE, true);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.openOutputStream();
			out.write(payload);
			out.close();
			if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
				DataInputStream in = connection.openDataInputStream();
				code = in.readShort();
				status = in.readShort();
				text = in.readUTF();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
		// busy is cleared before onResult, so the callback may start another request on the same
		// source.
		source.busy = false;
		source.onResult(code, status, text);
	}
}
