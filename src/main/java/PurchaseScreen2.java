/*
 * Runs one purchase through a shared Bounds menu engine. startPurchase either shows a chooser with
 * SMS and coin buttons, when the usecoin app property is true, or hands straight to SmsPayment.
 * This object passes itself as the listener to both payment modules, receives their outcome in
 * onPaymentResult, and forwards the final result to the caller's KeyHandler as code 0 for success
 * or 1 for failure. Paint, key and pointer input reach the engine only while the state is not
 * idle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 付费屏幕 —— 承载 {@link SmsPayment} + {@link CoinPayment} 两套付费方式，
 * 根据 midlet 属性 usecoin 决定是否展示“短信/逍遥币”选项
 */
public final class PurchaseScreen2 implements EventHandler, KeyHandler {
    /* 状态常量 */
    private byte state;
    /**
     * The state decides whether painting and input reach the engine, and which payment module
     * receives menu events in handle.
     */
    private final static byte STATE_IDLE = 0;        // 空闲（屏幕未激活）
    private final static byte STATE_CHOOSING = 1;    // 弹出选择界面（短信 / 逍遥币 / 取消）
    private final static byte STATE_SMS_PURCHASING = 2;   // 短信付费进行中
    private final static byte STATE_COIN_PURCHASING = 3;  // 逍遥币付费进行中

    /* 付费子模块 */
    private SmsPayment smsPayment;          // 短信付费模块
    private CoinPayment coinPayment;          // 逍遥币付费模块
    private KeyHandler listener;          // 上层回调（用于通知最终结果）
    private Bounds engine;                // 菜单引擎
    private boolean useCoin;              // 是否启用“逍遥币”选项
    private TextMessage messageBox;
    private MenuButton smsButton, coinButton;
    private int itemId;
    private String itemName, price, itemDesc;
    private int pendingSelection;

    /**
     * 构造函数：从 midlet 属性中读取 usecoin 开关
     * @param midlet 用于读取应用属性
     * @param width  透传给 {@link Bounds}
     */
    public PurchaseScreen2(MIDlet midlet, int width, int height) {
        String s;
        // When the property is absent useCoin keeps its default false, so every purchase goes
        // straight to SMS.
        if ((s = midlet.getAppProperty("usecoin")) != null) {
            useCoin = GameUtil.parseBoolean(s);
        }
        // -1 means there is no saved focus to restore when the chooser is rebuilt.
        pendingSelection = -1;
        /* 构建菜单引擎并激活 */
        engine = new Bounds(midlet, width, height);
        engine.setListener(this);
        engine.setPayInfoShown(true);

        smsPayment = new SmsPayment(engine);
        coinPayment = new CoinPayment(engine);

        setState(STATE_IDLE);
    }

    /* 供外部调用转发输入事件 */

    /* 绘制入口 */
    public final void paintScreen(Graphics g) {
        if (state == STATE_IDLE) return;     // 空闲时不绘制
        engine.paint(g);
    }

    /* 按键入口 */
    public final void handleKeyPress(int keyCode) {
        if (state == STATE_IDLE) return;
        engine.handleKey(keyCode);
    }

    /* 触摸入口 */
    public final void forwardPointer(int screenX, int screenY) {
        if (state == STATE_IDLE) return;
        engine.handlePointerPressed(screenX, screenY);
    }

    /* 拖动入口 */
    public final void handleDrag(int screenX, int screenY) {
        if (state == STATE_IDLE) return;
        // Only the vertical position is passed on for drags.
        engine.handlePointerDragged(screenY);
    }

    private void setState(byte nextState) {
        /* 记录状态 */
        state = nextState;

        /* 清空菜单重新填充 */
        engine.clearItems();
        StringBuffer buffer = new StringBuffer();
        // Every state change first empties the menu, and only the chooser state refills it here.
        // The payment modules fill the menu themselves, which is why each call site runs setState
        // before the module's startPurchase.
        if (state == STATE_CHOOSING) {
            buffer.append(itemDesc + "\n ");
            messageBox = new TextMessage(buffer.toString(), "\n");
            smsButton = new MenuButton("短信购买");
            coinButton = new MenuButton("逍遥币购买");
            engine.addItem(messageBox);
            engine.addItem(smsButton);
            engine.addItem(coinButton);
            // When a failed payment returns to the chooser, focus goes back to the button picked
            // before, and the saved index is then cleared.
            if (pendingSelection >= 0) {
                engine.setFocusIndex(pendingSelection);
                pendingSelection = -1;
            }
        }
        engine.setButtonLabels("确认", "返回");
    }

    /* 启动购买流程 */
    public final void startPurchase(int itemId, String name, String price, String description, KeyHandler listener) {
        this.itemId = itemId;
        itemName = name;
        this.price = price;
        itemDesc = description;
        this.listener = listener;

        if (useCoin) {                      // 需要先选支付方式
            setState(STATE_CHOOSING);
        } else {                         // 直接走短信付费
            setState(STATE_SMS_PURCHASING);
            smsPayment.startPurchase(itemId, itemName, price, itemDesc, this);
        }
    }

    public final void onPaymentResult(int code, String item) {
        if (code == 0) {                    // 支付成功
            setState(STATE_IDLE);
            listener.onPaymentResult(0, "购买成功");
            return;
        }

        // With coins enabled a failure is not reported; the user is returned to the chooser to try
        // again or cancel.
        if (useCoin) {                      // 失败 → 回到选择界面
            setState(STATE_CHOOSING);
        } else {
            setState(STATE_IDLE);
            listener.onPaymentResult(1, "购买失败");
        }
    }

    public final void showMessage(String item) {
        listener.showMessage(item);
    }

    public final void handle(UiComponent menuItem) {
        if (state == STATE_CHOOSING) {      // 在“选支付方式”界面

            // The focused index is saved before the state change so that a later failure can
            // restore it.
            pendingSelection = engine.indexOfFocus();
            /* 点了短信 */
            if (menuItem.equals(smsButton)) {
                setState(STATE_SMS_PURCHASING);
                smsPayment.startPurchase(itemId, itemName, price, itemDesc, this);
            } /* 点了逍遥币 */
            else if (menuItem.equals(coinButton)) {
                setState(STATE_COIN_PURCHASING);
                coinPayment.startPurchase(itemId, itemName, price, itemDesc, this);
            } /* 点了取消 */
            else if (menuItem.equals(engine.getBackButton())) {
                setState(STATE_IDLE);
                listener.onPaymentResult(1, "购买失败");
            }

        } else if (state == STATE_SMS_PURCHASING) {
            smsPayment.handle(menuItem);
        } else if (state == STATE_COIN_PURCHASING) {
            coinPayment.handle(menuItem);
        }
    }

    /* 外部开关 */
    public final void setInputEnabled(boolean enabled) {
        engine.resetButtons(enabled);
    }

}
