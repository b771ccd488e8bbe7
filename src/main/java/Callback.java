/**
 * Told when a sub-screen or a background job is finished.
 */
public interface Callback {
    /**
     * Battle pops its top page here and resumes the script after the last one.
     */
    void call();
}
