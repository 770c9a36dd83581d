package CVS.order.session;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Passes the changes of the lifetime editor's fields (lifetime combo, expiry date, minimum
 * quantity) back to the editor.
 */
class LifetimeFieldListener implements ValueListener, StringActionListener {
	final OrderLifetimeEditor editor;

	LifetimeFieldListener(OrderLifetimeEditor editor) {
		this.editor = Objects.requireNonNull(editor);
	}

	@Override
	public void putObject(String name, Object value) {
		// The combo's refill (LifetimeItemsUpdate) turns updates off: its changes are not the user's.
		if (editor.updatesEnabled)
			editor.onFieldChanged(name, value);
	}

	@Override
	public void putString(String name, String value) {
		editor.onFieldChanged(name, null);
	}

	@Override
	public void putBoolean(String name, boolean value) {
		// the lifetime list's popup opening or closing: no change of the lifetime
	}

	@Override
	public void actionPerformed(String command) {
		editor.onFieldChanged(command, null);
	}
}
