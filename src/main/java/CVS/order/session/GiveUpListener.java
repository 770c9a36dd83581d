/*
 * Routes the give-up editor's check box and combo events back to it. A check change refreshes
 * which parts are enabled and then notifies give-up listeners. A combo value notifies them only
 * while editor.loading is true, and string actions notify them directly.
 */
package CVS.order.session;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class GiveUpListener implements StringActionListener, CheckListener, ValueListener {
	final GiveUpEditor editor;

	GiveUpListener(GiveUpEditor editor) {
		this.editor = Objects.requireNonNull(editor);
	}

	@Override
	public void actionPerformed(String s) {
		this.editor.fireGiveUp();
	}

	@Override
	public void putObject(String s, Object o) {
		if (editor.loading) {
			editor.fireGiveUp();
		}
	}

	@Override
	public void putString(String s, String s2) {
	}

	@Override
	public void putBoolean(String s, boolean b) {
	}

	@Override
	public void checkPerformed(String s, boolean b) {
		editor.updateEnabled();
		editor.fireGiveUp();
	}
}
