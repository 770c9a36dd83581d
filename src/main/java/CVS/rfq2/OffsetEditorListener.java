/*
 * Turns the spinner's string actions and the combo's object values into one call to
 * TheorOffsetEditor.onEditorChanged, which decides whether anything really changed. String and
 * boolean puts are ignored, so only actions and object values cause a recheck.
 */
package CVS.rfq2;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class OffsetEditorListener implements StringActionListener, ValueListener {

	final TheorOffsetEditor editor;
	
	OffsetEditorListener(TheorOffsetEditor editor) {
		this.editor = Objects.requireNonNull(editor);
	}
	
	@Override
	public void actionPerformed(String action) {
		this.editor.onEditorChanged();
	}

	@Override
	public void putString(String controlName, String text) {
	}

	@Override
	public void putBoolean(String controlName, boolean value) {
	}

	@Override
	public void putObject(String controlName, Object value) {
		this.editor.onEditorChanged();
	}
}
