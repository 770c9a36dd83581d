/*
 * Reacts to an item being added to the contract panel by pointing the row model at an underlying.
 * That underlying is the primary underlying resolved from a contract, or the contract itself when
 * none resolves. With a single tab the contract comes from the owning pane; otherwise it comes
 * from the selected table, whose tab is then removed. Every other listener callback does nothing.
 */
package CVS.options.chain;

import CVS.contract.Contract;
import CVS.contract.UnderlyingResolver;
import CVS.tabs.ToolbarListener;

/**
 * The class <code>ContractSelectionListener</code> passes the current contract, or its primary
 * underlying if there is one, to the row model when an item is added to the contract panel.
 */
class ContractSelectionListener implements ToolbarListener {
    final ContractPane owner;

	ContractSelectionListener(final ContractPane host) {
		super();
        this.owner = host;
	}

	@Override
	public void onItemSelected(String tabTitle) {
		
	}
	
	/** @see ToolbarListener#onItemAdded(String) **/
	@Override
	public void onItemAdded(String tabTitle) {
		// Nothing to do until the panel exists and has a selected item.
		if (owner.contractPanel == null) {
			return;
		}
		int itemIndex = owner.contractPanel.getSelectedIndex();
		if (itemIndex < 0) {
			return;
		}

		// With at most one tab, the pane's own contract is used and the tab is kept.
		if (owner.contractPanel.getTabCount() <= 1) {
			Contract underlying = owner.getContract();
			// The primary underlying wins when UnderlyingResolver returns one.
			Contract insrument = UnderlyingResolver.getPrimaryAsUnderlying(underlying);
			if (insrument == null) {
				owner.rowModel.setUnderlying(underlying);
			} else {
				owner.rowModel.setUnderlying(insrument);
			}
			owner.contractPanel.getSelectedTab().updateStrikeAtMarket();
		} else {
			// With several tabs, the selected table's contract is used and that tab is then
			// removed at the index read above.
			OptionChainTable table = owner.contractPanel.getSelectedTab();
			table.updateStrikeAtMarket();
			Contract underlying = table.getContract();
			Contract insrument = UnderlyingResolver.getPrimaryAsUnderlying(underlying);
			if (insrument == null) {
				owner.rowModel.setUnderlying(underlying);
			} else {
				owner.rowModel.setUnderlying(insrument);
			}
			owner.contractPanel.removeTabAt(itemIndex);
			owner.contractPanel.revalidate();
		}

		// Runs on both branches once the tab set is final.
		owner.contractPanel.updateTabActivation();
	}

	@Override
	public void onItemRemoved(String tabTitle) {

	}

	@Override
	public void onItemRenamed(String oldTabTitle, String newTabTitle) {

	}

	/**
	 * @see ToolbarListener#onCleared()
	 */
	@Override
	public void onCleared() {
	}
	
}
