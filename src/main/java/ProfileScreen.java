import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Login and profile form. OK logs in through the game server (3) and stores the profile through
 * ScoreManager; back or a successful login shows the game canvas again and fires the callback.
 */
final class ProfileScreen extends Canvas implements EventHandler {
	private Bounds form;
	private Callback callback;
	private MaskedTextField account;
	private MaskedTextField password;
	private MaskedTextField nickName;
	private MaskedTextField phone;
	private LabelButton showPassword;
	private MenuButton login;
	private boolean passwordShown;

	ProfileScreen(MIDlet midlet, int w, int h) {
		setFullScreenMode(true);
		form = new Bounds(midlet, w, h);
		form.setListener(this);
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Fills the form from the stored profile, or from what was typed when only the mask changes. */
	public final void refresh() {
		// saved holds four entries in the order account, password, nickname, phone, matching the
		// fields built below.
		String[] saved = account == null ? ScoreManager.getAccount()
				: new String[] {account.getText(), password.getText(), nickName.getText(), phone.getText()};
		form.clearItems();
		form.addItem(new TextMessage(ScoreManager.isLoggedIn() ? "个人资料" : "登录逍遥游", null));
		form.addItem(new TextMessage("账号", null));
		form.addItem(account = new MaskedTextField((byte) 0, saved[0], "账号"));
		form.addItem(new TextMessage("密码", null));
		// The password's mask type follows passwordShown; the other fields always use 0.
		form.addItem(password = new MaskedTextField((byte) (passwordShown ? 0 : 1), saved[1], "密码"));
		form.addItem(showPassword = new LabelButton("显示密码"));
		showPassword.setChecked(passwordShown);
		form.addItem(new TextMessage("昵称", null));
		form.addItem(nickName = new MaskedTextField((byte) 0, saved[2], "昵称"));
		form.addItem(new TextMessage("电话号码", null));
		form.addItem(phone = new MaskedTextField((byte) 0, saved[3], "电话号码"));
		form.addItem(login = new MenuButton("登录"));
		form.setButtonLabels("登录", "返回");
		repaint();
	}

	protected final void paint(Graphics g) {
		form.paint(g);
	}

	protected final void keyPressed(int keyCode) {
		form.handleKey(PayDialog.formKey(this, keyCode));
		repaint();
	}

	protected final void pointerPressed(int x, int y) {
		form.handlePointerPressed(x, y);
		repaint();
	}

	public final void handle(UiComponent item) {
		// Back is checked first. Text fields open their editor, and the checkbox toggles the mask.
		// The login button and OK fall through to the login checks, and any other item is ignored.
		if (item.equals(form.getBackButton())) {
			close();
		} else if (item instanceof MaskedTextField) {
			((MaskedTextField) item).openEditor();
		} else if (item == showPassword) {
			passwordShown = !passwordShown;
			refresh();
		} else if (item != login && !item.equals(form.getOkButton())) {
			return;
		} else if (account.getText().equals("") || password.getText().equals("")) {
			form.showHint("请填写账号和密码");
		} else {
			// The input box stays until loggedIn hides it, on success and on failure alike.
			form.showInputBox("登录中");
			repaint();
			new DataSource() {
				public void onResult(int code, int status, String text) {
					loggedIn(status, text);
				}
			}.sendRequest(account.getText(), password.getText());
		}
	}

	private void loggedIn(int status, String text) {
		form.hideInputBox();
		// On a non-zero status the server's text is shown as a hint and the form stays open.
		if (status != 0) {
			form.showHint(text);
			repaint();
			return;
		}
		// A typed nickname takes precedence over the one in the reply.
		String nick = nickName.getText().equals("") ? GameUtil.readString(text, "nickname") : nickName.getText();
		ScoreManager.saveProfile(account.getText(), password.getText(), nick, phone.getText());
		close();
	}

	private void close() {
		// The callback runs only after the game canvas is current again.
		Main.disp.setCurrent(GameCanvas.instance);
		if (callback != null) {
			callback.call();
		}
	}
}
