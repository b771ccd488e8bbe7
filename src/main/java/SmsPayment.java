/**
 * SMS billing through the Bounds engine. This is a stand-in for the carrier's billing service:
 * no message is sent and every purchase ends unpaid. Only a test's own code sets paid.
 */
final class SmsPayment {
	static boolean paid;
	private Bounds engine;
	private KeyHandler listener;

	SmsPayment(Bounds engine) {
		this.engine = engine;
	}

	public final void startPurchase(int itemId, String name, String price, String desc, KeyHandler listener) {
		this.listener = listener;
		// price is in fen and must be digits. Integer division drops the remainder: 150 shows as
		// 1元.
		engine.addItem(new TextMessage(desc + "|资费" + Integer.parseInt(price) / 100 + "元，通过短信支付。", "|"));
		engine.addItem(new MenuButton("发送短信"));
	}

	public final void handle(UiComponent item) {
		if (item.equals(engine.getBackButton())) {
			listener.onPaymentResult(1, "购买失败");
		} else if (paid) {
			listener.showMessage(null);
			listener.onPaymentResult(0, "购买成功");
		} else {
			engine.showHint("短信计费服务不可用，未能完成支付。");
		}
	}
}
