/*
 * Callbacks a replay issues when play state, speed or frame changes.
 */
package CVS.chart;

public interface PlaybackListener2 {
	void onPlay();
	void onPause();
	void onStepForward();
	void onStepBack();
    void onSpeedChanged(int value);
	void onFrameChanged(int value);
}
