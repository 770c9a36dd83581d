/*
 * Chooses whether lost connections reconnect on a timer or after asking the user.
 */
package CVS.orderentry2;

enum ReconnectMode {
	RECONNECT_IN_BACKGROUND, ASK_USER;

	private ReconnectMode() {
	}
}
