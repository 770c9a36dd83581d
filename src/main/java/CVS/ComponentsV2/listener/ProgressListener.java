package CVS.ComponentsV2.listener;

/**
 * This interface defines no fixed range or unit for the progress value.
 */
public interface ProgressListener
{
    /**
     * a start notification is received
     */
    void onStart();

    /**
     * A progress event is notified
     *
     * @param progress the progress amount
     * @param message  a message to display on progress
     */
    void onProgress(double progress, String message);

    /**
     * A finish notification is received
     */
    void onFinish();
}
