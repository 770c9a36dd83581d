/*
 * Callbacks for start and stop times, elapsed time, level, and progress as current out of max.
 */
package CVS.ComponentsV2.listener;

public interface TimerListener {
	public void onStart(long time);

	public void onStop(long time);

	public void onElapsed(long elapsedTime);

	public void onLevel(int level);

	public void onRange(int current, int max);
}
