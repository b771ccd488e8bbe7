public final class EventFlags {
	public static boolean allSet(short[] ids) {
		// An empty array gives true; ids must be non-null.
		for (int i = 0; i < ids.length; i++) {
			if (!GameUtil.contains(SaveManager.finishedEvents, ids[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds each id at most once.
	 */
	public static void set(int id) {
		if (!GameUtil.contains(SaveManager.finishedEvents, id)) {
			SaveManager.finishedEvents = GameUtil.append(SaveManager.finishedEvents, id);
		}
	}
}
