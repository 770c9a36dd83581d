package CVS.template.dialog;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Passes every edit of the save dialog's name field to the dialog, which enables Ok for a non-empty
 * name.
 */
class NameFieldListener implements DocumentListener {

	NameFieldListener(SaveTemplateDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		dialog.onNameChanged(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		dialog.onNameChanged(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		dialog.onNameChanged(e);
	}

	final SaveTemplateDialog dialog;
}
