/*
 * Replay operations a playback panel drives, with listener registration.
 */
package CVS.chart;

public interface PlaybackControl2 {
	void rewind();
	void stepBack();
	void stepForward();
	int getSpeed();
	void setSpeed(int value);
	void addListener(PlaybackListener2 listener);
	void removeListener(PlaybackListener2 listener);
}
