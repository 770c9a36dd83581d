/*
 * Forwards focus from a NumberEditor to its inner text field, which grabs focus whenever the
 * editor gains it.
 */
package CVS.ComponentsV2.editors;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class EditorFocusListener implements FocusListener {
	final NumberEditor target;

	EditorFocusListener(NumberEditor editor) {
		Objects.requireNonNull(editor);
		this.target = editor;
	}

	@Override
	public void focusGained(FocusEvent fe)
	{
		target.field.grabFocus() ;
	}

	@Override
	public void focusLost(FocusEvent fe)
	{
	}


}
