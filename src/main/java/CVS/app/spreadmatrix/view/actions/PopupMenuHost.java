package CVS.app.spreadmatrix.view.actions;

import CVS.contract.Contract;

import java.awt.Component;

/**
 * Opens the popup menus of a spread matrix grid at a point of one of its components.
 */
public interface PopupMenuHost {

	/**
	 * The trade menu: the actions the window offers for the matrix.
	 */
	void showTradeMenu(Component invoker, int x, int y);

	/**
	 * The menu for a cell selection: copy of the selected cells, then the trade actions.
	 */
	void showContextMenu(Component invoker, int x, int y);

	/**
	 * The actions that the next action menu offers.
	 */
	void setActions(ContractActions actions);

	/**
	 * The menu for one cell's contract: its actions, then the trade actions.
	 */
	void showActionMenu(Component invoker, int x, int y, Contract contract);
}
