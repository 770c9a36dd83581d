/*
 * The playback commands: play, pause, stop, advance and loop.
 */
package CVS.orderchart;

enum PlaybackAction {
	PLAY, PAUSE, STOP, ADVANCE, LOOP
}
