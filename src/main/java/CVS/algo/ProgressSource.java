/*
 * A task that reports its progress and whether it is running, and notifies registered listeners.
 */
package CVS.algo;

public interface ProgressSource {

	public float getProgress();
	
	public boolean isRunning();
	
	public void addListener(ProgressListener listener);
	
	public void removeListener(ProgressListener listener);
	
}
