package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.alarms.AlarmManager;
import CVS.collections.ObjectListView;
import CVS.contextmenu.ContractContextMenu;
import CVS.contextmenu.PermissionMask;
import CVS.quotes.QuoteModel;

/**
 * Provides the contract context menu for quotes in the options table.
 */
class TableQuoteSubscriber extends LifecycleObject {
	private ContractContextMenu subscription;
	private RequestDispatcher dispatcher;

	public TableQuoteSubscriber(AlarmManager manager, ChangeHandler changeHandler) {
		// The dispatcher receives the menu's callbacks and forwards them to the change handler.
		dispatcher = new RequestDispatcher(this, changeHandler);
		// Three permission bits are cleared from a fresh mask before the menu is built; nothing
		// here changes the mask afterwards.
		PermissionMask mask = new PermissionMask();
		mask.clearBits(2L);	
		mask.clearBits(1152921504606846984L);
		mask.clearBits(2305843009213693953L);
		subscription = new ContractContextMenu(mask, manager, dispatcher);
	}
	@Override
	public void release() {
		if (isReleased2()) return;
		// The menu is released before the dispatcher it calls.
		subscription.release();
		dispatcher.release();
		super.release();
	}
	
	/**
	 * Returns the menu items of the context menu.
	 * @return A set of menu items.
	 */
	public ObjectListView getSnapshot() {
		return subscription.getItems();
	}
	
	/**
	 * Shows the context menu for a given quote, remembering the column from which the request originated.
	 * @param quote The quote to show the menu for.
	 * @param header The column object from which the request was initiated.
	 */
	public void subscribe(QuoteModel quote, OptionColumn header) {
		// Each request carries the column, so the dispatcher can report which column the action
		// came from.
		ColumnRequest request = new ColumnRequest(this, header);
		subscription.showFor(quote, request);
	}
}
