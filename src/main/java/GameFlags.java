/**
 * 调试开关
 */
public final class GameFlags {
	/** 敌人不行动 */
	public static boolean paused;
	/** 一击必杀 */
	public static boolean instantKill;
}
