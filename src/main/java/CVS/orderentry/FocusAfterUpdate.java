package CVS.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * FocusAfterUpdate implements the RunnableTask interface and refreshes the editor's colors
 * before handing focus back to the owning component.
 */
class FocusAfterUpdate extends RunnableTask {
	final AccountsComboBox owner;

	FocusAfterUpdate(AccountsComboBox owner) {
		super();

		Objects.requireNonNull(owner);

		this.owner = owner;
	}

	/**
	 * Refreshes the colors of the combo box's editor, then focuses the owning component,
	 * if there is one.
	 */
	@Override
	public void execute() {
		owner.editor.refreshColors();

		if (owner.ownerComponent != null)
			owner.ownerComponent.requestFocus();
	}
}
