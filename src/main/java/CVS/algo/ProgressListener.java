/*
 * Callback for a task's progress, given as a float, and for the task finishing.
 */
package CVS.algo;

public interface ProgressListener {

	public void onProgress(float progress);
	
	public void onFinished();
}
