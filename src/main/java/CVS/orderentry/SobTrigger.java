/*
 * Why a shared order book is started or stopped; the manager switches on these ordinals, so their
 * order picks the logged message.
 */
package CVS.orderentry;

public enum SobTrigger {
	OE_LOGIN_LOGOUT, SOB_BUTTON_PRESSED, SOB_TOGGLE_BUTTON_PRESSED;
}
