/**
 * 条件判断：空条件总是成立
 */
public final class StateCheck {
	/** 当前故事阶段在列表中 */
	public static boolean isValid(byte[] phases) {
		return phases == null || GameUtil.contains(phases, SaveManager.phase);
	}

	/** 列出的事件都已完成 */
	public static boolean isValid(short[] events) {
		return events == null || EventFlags.allSet(events);
	}
}
