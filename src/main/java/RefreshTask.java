/** Reply to RankScreen's ranking request (8): the list is rebuilt from the reply text. */
final class RefreshTask extends DataSource {
	private RankScreen screen;

	RefreshTask(RankScreen screen) {
		this.screen = screen;
	}

	public final void onResult(int code, int status, String text) {
		// The busy panel is hidden on failure too, and then the server's text is shown.
		ScoreManager.hideBusyPanel();
		if (status == 0) {
			RankScreen.reload(screen, text);
		} else {
			Alert.show(text);
		}
	}
}
