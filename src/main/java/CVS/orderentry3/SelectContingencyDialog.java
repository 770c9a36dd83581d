/*
 * Dialog listing order-entry items so the user can choose which open positions receive a
 * contingency, with each row labelled by OrderText.describeOrderByMode.
 */
package CVS.orderentry3;

import CVS.orderentry.ItemsChooser;
import CVS.orderentry2.OrderEntryItem;
import app.order.text.OrderText;
import CVS.collections.ObjectListView;

class SelectContingencyDialog extends ItemsChooser {
	SelectContingencyDialog( NewOrderAction action, String title, ObjectListView items,
			boolean multiSelect ) {
		super( title, items, multiSelect );
		this.owner = action;
	}

	final NewOrderAction owner;

	@Override
	protected String labelFor( Object item ) {
		// Every listed item must be an OrderEntryItem, or this cast throws.
		return describeItem( (OrderEntryItem)item );
	}

	protected String describeItem( OrderEntryItem item ) {
		return OrderText.describeOrderByMode( item );
	}
}
