package CVS.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * EditorInstaller implements the RunnableTask interface and is used to encapsulate first-time
 * initialization work to be done by the AccountsComboBox component.
 */
class EditorInstaller extends RunnableTask {
	/**
	 * The combo box this installer configures; never null.
	 */
	final AccountsComboBox owner;

	EditorInstaller(AccountsComboBox owner) {
		super();

		Objects.requireNonNull(owner);

		this.owner = owner;
	}

	/**
	 * Instantiates and installs our own editor on the combo box.  The combo box takes over the
	 * border of the editor's text field, and the text field itself is left without a border.
	 */
	@Override
	public void execute() {
		// The editor is stored on the owner first, because later steps and other tasks reach it
		// through owner.editor.
		owner.editor = new AccountsComboBoxEditor(owner, owner.getBackground());

		owner.setEditor(owner.editor);
		// The border must be copied before the next line clears it, or the combo box gets a null
		// border.
		owner.setBorder(owner.editor.getTextField().getBorder());
		owner.editor.getTextField().setBorder(null);
	}
}
