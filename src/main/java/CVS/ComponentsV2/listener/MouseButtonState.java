/*
 * The two states recorded for each mouse button by MouseListenerAdapter's press and release
 * callbacks.
 */
package CVS.ComponentsV2.listener;

public enum MouseButtonState {
	PRESSED,
	RELEASED
}
