package CVS.uds.ui;

import CVS.contextmenu.MenuHost;

/**
 * A menu host that can also edit its contract by name or pick it in the contract lookup.
 */
interface ContextMenuOwner extends MenuHost {

	void openContractEditor();

	void showLookup();
}
