package CVS.order.entry4;

import CVS.contract.ContractField;

import java.util.Objects;

/**
 * Follows the edited contingency for its editor window: a disabled contingency (one that completed)
 * can no longer be confirmed, and a resized contract field widens the account selector to match.
 */
class EditorWindowCallback implements ContingencyCallback
{
	final ContingencyEditorWindow owner;

	EditorWindowCallback(ContingencyEditorWindow owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onToggle(boolean pActive)
	{
		if (owner.buttonPanel == null)
			return;

		if (pActive)
			owner.buttonPanel.enableControl("Yes");
		else
			owner.buttonPanel.disableControl("Yes");
	}

	@Override
	public void onResize(ContractField parity)
	{
		owner.adjustAccountPaneWidth(parity);
	}
}
