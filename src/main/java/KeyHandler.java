/**
 * Listener of a payment: the final result (0 = paid) and the notice shown on success.
 */
public interface KeyHandler {
    void onPaymentResult(int code, String message);

    /**
     * Implementations must accept null: SmsPayment passes null just before it reports success.
     */
    void showMessage(String message);
}
