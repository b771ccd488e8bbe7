/**
 * Background thread, started by its own constructor, that keeps pulling tasks from the given
 * TaskQueue and running them one at a time while its running flag is set, checking every 30 ms
 * when the queue is empty.
 */
final class TaskWorker extends Thread {
	// 线程是否运行
	private boolean running;
	private final TaskQueue queue;

	public TaskWorker( TaskQueue queue) {
		this.queue = queue;
		this.running = true;

		start();
	}

	public final void run() {
		while (running) {
			// 任务队列为空，那么等待下一个加入
			while (TaskQueue.getQueue(queue).isEmpty()) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 获取到任务
			GroundTask task;
			if ((task = TaskQueue.dequeueFrom(queue)) != null) {
				task.execute();
			}
		}
	}
}
