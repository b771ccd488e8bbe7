// 在新线程中回调监听器
public final class CallbackThread implements Runnable {
	private String key = null;
	private String payload = null;
	private KeyHandler listener;

	private CallbackThread() {
	}

	public static final void startTask(String key, String data, KeyHandler listener) {
		CallbackThread th = new CallbackThread();
		th.key = key;
		th.payload = data;
		th.listener = listener;
		new Thread(th).start();
	}

	public final void run() {
		// The listener always receives 0 and null; key and payload are not passed on.
		listener.onPaymentResult(0, null);
	}

}
