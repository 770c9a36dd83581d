/*
 * Bindings a source offers, a match-and-run test, and a dispatch level.
 */
package CVS.q.c.hotkeys;

import CVS.collections.ObjectListView;

public interface KeyBindingSource {
	ObjectListView getBindings();
	boolean matches(KeyBinding hi);
	byte getLevel();
	void setLevel(byte level);
}
