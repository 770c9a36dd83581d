/*
 * Callbacks that a ButtonContainer delivers when its popup is shown or hidden. DrawerButton
 * registers one of these.
 */
package CVS.ComponentsV2.buttons;

interface StateListener {

	void onShow();

	void onHide();
}
