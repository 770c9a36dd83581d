/*
 * Playback states; the player emits trades only while STARTED or RESUMED.
 */
package CVS.chart;

enum PlayerState {
    IDLE,
    STARTED,
    PAUSED,
    RESUMED,
    STOPPED;
}
