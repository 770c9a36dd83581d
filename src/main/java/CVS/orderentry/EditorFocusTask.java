package CVS.orderentry;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * EditorFocusTask requests focus for the text field of the combo box's editor.
 */
class EditorFocusTask extends ScheduledTask {
	final AccountsComboBox owner;

	EditorFocusTask(AccountsComboBox owner) {
		super();

		Objects.requireNonNull(owner);

		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.editor.getTextField().requestFocus();
	}
}
