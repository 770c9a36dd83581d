package CVS.accounts.combo;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Routes combo value events to the editor and model. String values are ignored.
 */
class AccountSelectionListener implements ValueListener {
	final AccountComboBox owner;

	// / <summary>
	// / Initialize a AccountSelectionListener instance
	// / </summary>
	// / <param name="owner">Value of owner</param>
	AccountSelectionListener(final AccountComboBox argOwner) {
		super();
		Objects.requireNonNull(argOwner);
		owner = argOwner;
	}

	@Override
	public void putString(String key, String value) {
	}

	// / <summary>
	// / Puts the boolean.
	// / </summary>
	// / <param name="argKey">The argKey.</param>
	// / <param name="argValue">if set to <c>true</c> [argValue].</param>
	@Override
	public void putBoolean(String key, boolean value) {
		// A false value clears the filter so every account is visible again. Passing false for
		// autoSelect leaves the selection unchanged.
		if (!value) {
			owner.model.setFilter(null, false);
		}
	}

	// / <summary>
	// / Invoked when account is selected. Called by putObject()
	// / </summary>
	// / <param name="key">
	// / String that is associated with object
	// / </param>
	// / <param name="value">
	// / AccountDescription of selected account
	// / </param>
	public void onAccountSelected(String key, AccountDescription value) {
		owner.editor.setEditorItem(value);
	}

	@Override
	public void putObject(String key, Object value) {
		// A value that is not an AccountDescription throws ClassCastException. A null value clears
		// the editor text.
		onAccountSelected(key, (AccountDescription) value);
	}

}
