/*
 * A singleton FIFO queue of GroundTask objects, plus five TaskWorker objects built with a
 * reference to it. enqueue and dequeue both synchronize on one static lock, so different threads
 * can add and take tasks. dequeue returns null when the queue is empty. getInstance returns null
 * until init has run.
 */
import java.util.Vector;

public final class TaskQueue {
  private static byte[] lock = new byte[0];
  private static TaskQueue instance;
  private TaskWorker[] pool;
  private Vector queue = new Vector();

  private TaskQueue() {
    this.pool = new TaskWorker[5];

    for(byte i = 0; i < 5; ++i) {
      this.pool[i] = new TaskWorker(this);
    }

  }

  public final void enqueue(GroundTask task) {
    synchronized(lock) {
      this.queue.addElement(task);
    }
  }

  private GroundTask dequeue() {
    synchronized(lock) {
      if(this.queue.isEmpty()) {
        return null;
      } else {
        GroundTask task = (GroundTask)this.queue.elementAt(0);
        // Removes the first element equal to the task, which is the one at index 0.
        this.queue.removeElement(task);
        return task;
      }
    }
  }

  public static void init() {
    if(instance == null) {
      instance = new TaskQueue();
    }

  }

  public static TaskQueue getInstance() {
    return instance;
  }

  static Vector getQueue(TaskQueue taskQueue) {
    return taskQueue.queue;
  }

  static GroundTask dequeueFrom(TaskQueue taskQueue) {
    return taskQueue.dequeue();
  }
}
