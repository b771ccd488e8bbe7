/**
 * A job for the background task queue.
 */
public interface GroundTask {
    void execute();
}
