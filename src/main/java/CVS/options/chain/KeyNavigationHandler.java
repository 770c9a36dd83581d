package CVS.options.chain;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

/**
 * Moves the focus into the contract table when the up or down arrow key is pressed.
 */
class KeyNavigationHandler extends KeyListenerAdapter {

    final ContractPane owner;

    KeyNavigationHandler(final ContractPane host) {
        super();
        this.owner = host;
    }
    
	/** Selects the last row on up and the first row on down. **/
	@Override
	public void handlePressed(KeyEvent e) {
		// While the contract field's popup is open, the arrow keys are left to it.
		if (owner.contractField.isEditing()) {
			return;
		}
		// Up enters the table at its last row and down at its first, then scrolls that row into
		// view. Nothing happens when the panel has no table.
		if (e.getKeyCode() == KeyEvent.VK_UP) {
            OptionChainTable table = owner.contractPanel.getSelectedTab();
            if (table == null) {
				return;
			}
			table.requestFocusInWindow();
			table.getSelectionModel().setSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
			table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, false));
        } else  if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            OptionChainTable table = owner.contractPanel.getSelectedTab();
			if (table == null) {
				return;
			}
			table.requestFocusInWindow();
			table.getSelectionModel().setSelectionInterval(0, 0);
			table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, false));
		}
	}
}
