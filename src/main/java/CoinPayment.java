/**
 * Payment with platform coins through the game server: log in (3), then pay (13). The server's
 * stand-in answers every payment unpaid, so the flow never reports success.
 */
final class CoinPayment {
	private Bounds dialog;
	private ResponseHandler handler;
	private KeyHandler listener;
	private boolean verified;
	private String nickName;
	private int coin;
	private byte discount;
	// 0 login form, 1 pay form, 4 payment pending
	private byte step;
	private short state;
	private String[] pending;
	private String pendingText;
	private int requestId;
	private int requestCode;
	private int itemId;
	private String price;
	private String desc;
	private MaskedTextField account;
	private MaskedTextField password;

	CoinPayment(Bounds dialog) {
		this.dialog = dialog;
		this.handler = new ResponseHandler(this);
	}

	public final void startPurchase(int itemId, String name, String price, String desc, KeyHandler listener) {
		this.itemId = itemId;
		this.price = price;
		this.desc = desc;
		this.listener = listener;
		// An already verified player skips the login form.
		step = (byte) (verified ? 1 : 0);
		build();
	}

	private void build() {
		// The form is rebuilt from scratch for each step.
		dialog.clearItems();
		if (step == 0) {
			String[] saved = ScoreManager.getAccount();
			dialog.addItem(new TextMessage("请登录逍遥游账号", null));
			dialog.addItem(account = new MaskedTextField((byte) 0, saved[0], "账号"));
			dialog.addItem(password = new MaskedTextField((byte) 1, saved[1], "密码"));
			dialog.addItem(new MenuButton("登录"));
		} else {
			// "|" splits lines. nickName and coin are set by the login response.
			dialog.addItem(new TextMessage(nickName + "，您有逍遥币" + coin + "|" + desc, "|"));
			dialog.addItem(new MenuButton("确认支付"));
		}
	}

	public final void handle(UiComponent item) {
		if (item.equals(dialog.getBackButton())) {
			// Back reports code 1 and a failure text to the listener.
			listener.onPaymentResult(1, "购买失败");
		} else if (item instanceof MaskedTextField) {
			((MaskedTextField) item).openEditor();
		} else if (step == 0) {
			dialog.showInputBox("登录中");
			handler.sendRequest(account.getText(), password.getText());
		} else if (step == 1) {
			// The request is kept as strings (account, item id, price) so it can be sent again.
			pending = new String[] {account.getText(), String.valueOf(itemId), price};
			send(pending);
		}
	}

	final void send(String[] request) {
		dialog.showInputBox("支付中");
		// Price must be a decimal integer string, or parseInt throws NumberFormatException.
		handler.sendRequestAndWatch(request[0], request[1], Integer.parseInt(request[2]));
	}

	static Bounds getDialog(CoinPayment p) {
		return p.dialog;
	}

	static void setVerified(CoinPayment p, boolean verified) {
		p.verified = verified;
	}

	static void setNickName(CoinPayment p, String nickName) {
		p.nickName = nickName;
	}

	static void setCoin(CoinPayment p, int coin) {
		p.coin = coin;
	}

	static void setDiscount(CoinPayment p, byte discount) {
		p.discount = discount;
	}

	static void setStep(CoinPayment p, byte step) {
		p.step = step;
	}

	static void finish(CoinPayment p) {
		p.build();
	}

	static CoinPayment getRequestor(CoinPayment p) {
		return p;
	}

	static String[] getPending(CoinPayment p) {
		return p.pending;
	}

	static void setPendingText(CoinPayment p, String text) {
		p.pendingText = text;
	}

	static int getSlot(CoinPayment p) {
		return p.itemId;
	}

	static int getOrder(CoinPayment p) {
		// The order number is read from the stored response text.
		return GameUtil.getInt(p.pendingText, "order");
	}

	static void setRequestId(CoinPayment p, int id) {
		p.requestId = id;
	}

	static void setRequestCode(CoinPayment p, int code) {
		p.requestCode = code;
	}

	static void setState(CoinPayment p, short state) {
		p.state = state;
	}
}
