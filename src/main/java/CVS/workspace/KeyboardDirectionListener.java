/*
 * Callback receiving an arrow-key direction and the panel it came from.
 */
package CVS.workspace;

interface KeyboardDirectionListener {
	void onKeyboardDirection(String direction, FrameIconPanel fip);
}
