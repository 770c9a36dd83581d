package CVS.workspace;

/**
 * Contains callback methods to show progress and start/stop progress.
 */
public interface ProgressCallback {

    /**
     * Activates a progress UI indicator on related UI.
     */
    void begin();

    /**
     * Sets a progress value on related UI.
     * 
     * @param percent the progress value to indicate.
     */
    void setProgress(int percent);

    /**
     * Clears the progress UI.
     */
    void finish();
}
