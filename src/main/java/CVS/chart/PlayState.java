/*
 * Two playback states, PAUSE and RESUME, with no behavior attached.
 */
package CVS.chart;

enum PlayState {
    PAUSE,
    RESUME
}
