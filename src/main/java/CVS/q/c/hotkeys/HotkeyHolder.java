/*
 * An item that toggles activity, notifies its owner and exposes its bindings.
 */
package CVS.q.c.hotkeys;

public interface HotkeyHolder {
	void activate();
	void deactivate();
	void notifyOwner();
	KeyBindingSource getMap();
	void setOwner(HotkeyOwner owner);
}
