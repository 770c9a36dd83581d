package CVS.util;

/**
 * Receives one start call, repeated percent updates and one end call for a task.
 */
public interface ProgressListener {

    public void onStart();

    public void onProgress(int percent);

    public void onEnd();

}
