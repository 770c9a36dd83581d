/*
 * Receives state changes from a holder and names a target holder.
 */
package CVS.q.c.hotkeys;

public interface HotkeyOwner {
	void onStateChanged(HotkeyHolder item);
	HotkeyHolder getTarget();
}
