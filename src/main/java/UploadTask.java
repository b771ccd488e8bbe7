/**
 * Replies of the score requests: the ranking (8) opens the rank screen, the account check (9)
 * goes on to upload the score against the best one on the server, and the upload (14) offers
 * the ranking.
 */
final class UploadTask extends DataSource {
	private TitleScene title;

	/**
	 * With no title, a ranking reply opens the rank screen in the battle instead.
	 */
	UploadTask() {
	}

	UploadTask(TitleScene title) {
		this.title = title;
	}

	public final void onResult(int code, int status, String text) {
		// The busy panel closes on every reply, failures included.
		ScoreManager.hideBusyPanel();
		// A nonzero status only shows the reply text; the reply code is then ignored.
		if (status != 0) {
			Alert.show(text);
		} else if (code == 8) {
			RankScreen rank = new RankScreen(text);
			if (title != null) {
				// the title's intro animation ends on the rank screen (sub entry 11)
				TitleScene.setRankScreen(title, rank).setCallback(title);
				title.startIntro();
			} else {
				GameCanvas.instance.battle.showScreen(rank);
			}
		} else if (code == 9) {
			ScoreManager.uploadScore(this, GameUtil.getInt(text, "bestScore"));
		} else if (code == 14) {
			Alert.show("积分上传成功，是否立即进入挑战排行？", (byte) 4);
		}
	}
}
