/** Handles server responses for the payment dialog. */
final class ResponseHandler extends DataSource {
	private CoinPayment owner;
	ResponseHandler(CoinPayment owner) {
		this.owner = owner;
	}

	public final void onResult(int errorCode, int status, String result) {
		CoinPayment.getDialog(owner).hideInputBox();// 无论如何关闭加载回显
		// A non-zero status shows the result text as the error message. Error codes 3, 5 and 4
		// then select login, pending and order handling.
		if(status == 0) {
			if(errorCode == 3) {
				CoinPayment.setVerified(owner, true);// 通过登入验证
				// 显示登入信息
				CoinPayment.setNickName(owner, GameUtil.readString(result, "nickname"));
				CoinPayment.setCoin(owner, GameUtil.getInt(result, "coin"));
				CoinPayment.setDiscount(owner, GameUtil.readByte(result, "discount"));
				CoinPayment.setStep(owner, (byte)1);
				CoinPayment.finish(owner);
			} else if(errorCode == 5) {
				// Code 5 resends the pending request and moves to step 4 with the server text.
				CoinPayment.getRequestor(owner).send(CoinPayment.getPending(owner));
				CoinPayment.setPendingText(owner, result);
				CoinPayment.setStep(owner, (byte)4);
			} else if(errorCode == 4) {
				// Code 4 copies the slot and order ids into the request before switching to state
				// 3.
				CoinPayment.setRequestId(owner, CoinPayment.getSlot(owner));
				CoinPayment.setRequestCode(owner, CoinPayment.getOrder(owner));
				CoinPayment.setState(owner, (short)3);
			}
		} else {
			CoinPayment.getDialog(owner).showHint(result);
		}
		// 输出返回的结果串，调试用
		System.out.println(result);
	}

}
