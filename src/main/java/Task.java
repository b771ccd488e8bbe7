/**
 * 杀敌任务：/data/task.txt 的 "task:" 段，每行 编号、名称、敌人种类、数量
 */
public final class Task {
	/**
	 * Starts as an empty array, not null. The four arrays share positions: index i is row i of the
	 * file.
	 */
	public static short[] taskIds = new short[0];
	private static String[] taskNames;
	private static short[] enemyTypes;
	private static short[] targetCounts;

	public short id;
	private short killed;

	public static void loadData() {
		// Rows are appended, so a second call duplicates every task.
		String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/task.txt"), "task:", "taskEnd", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			taskIds = GameUtil.append(taskIds, GameUtil.parseShort(rows[i][0]));
			taskNames = GameUtil.append(taskNames, rows[i][1]);
			enemyTypes = GameUtil.append(enemyTypes, GameUtil.parseShort(rows[i][2]));
			targetCounts = GameUtil.append(targetCounts, GameUtil.parseShort(rows[i][3]));
		}
	}

	public Task(short id) {
		this.id = id;
	}

	public static Task[] append(Task[] tasks, Task task) {
		// Example: null becomes {task}, and an array of 2 becomes 3 with the task last.
		Task[] longer = new Task[tasks == null ? 1 : tasks.length + 1];
		if (tasks != null) {
			System.arraycopy(tasks, 0, longer, 0, tasks.length);
		}
		longer[longer.length - 1] = task;
		return longer;
	}

	/** 击杀一个敌人：计入对应的进行中任务，数量够了任务完成 */
	public static void countKill(short enemyType) {
		Task[] tasks = SaveManager.doTasks;
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			short index = GameData.indexOfShort(taskIds, tasks[i].id);
			// index is the task's row, also used for taskStates. Only the first task completed by
			// a kill is removed; matching tasks after it do not count that kill.
			if (index >= 0 && enemyTypes[index] == enemyType && ++tasks[i].killed >= targetCounts[index]) {
				SaveManager.taskStates[index] = 1;
				GameCanvas.instance.battle.scene.addMessage("完成任务：" + taskNames[index], 0);
				Task[] rest = new Task[tasks.length - 1];
				System.arraycopy(tasks, 0, rest, 0, i);
				System.arraycopy(tasks, i + 1, rest, i, rest.length - i);
				// An empty list becomes null, which the loop's null check handles.
				SaveManager.doTasks = rest.length == 0 ? null : rest;
				return;
			}
		}
	}
}
