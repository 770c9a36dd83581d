package CVS.accounts.combo;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

import javax.swing.JTextField;

class AccountComboRefresher implements StartStopListener {
	final AccountComboBox owner;

	// / <summary>
	// / Initialize a AccountComboRefresher instance
	// / </summary>
	// / <param name="owner">Value of owner</param>
	AccountComboRefresher(final AccountComboBox argOwner) {
		super();
		Objects.requireNonNull(argOwner);
		owner = argOwner;
	}

	/**
	 * The editor text becomes the selected item's string form, or empty when nothing is selected.
	 */
	@Override
	public void onStart() {
		((JTextField) owner.editor.getEditorComponent()).setText(Objects.toString(owner.getSelectedItem(), ""));
	}

	@Override
	public void onStop() {
	}
}
