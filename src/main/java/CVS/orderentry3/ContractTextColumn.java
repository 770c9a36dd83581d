package CVS.orderentry3;

import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.orderentry.ItemsChooser;

/**
 * Chooser of the contingencies that the order menu edits; each is listed by its id and order type.
 */
class ContractTextColumn extends ItemsChooser {
	ContractTextColumn( OrderMenu menu, String title, ObjectListView items,
			boolean multiSelect ) {
		super( title, items, multiSelect );
		this.owner = menu;
	}

	final OrderMenu owner;

	@Override
	protected String labelFor( Object item ) {
		if( item instanceof OrderContingency ) {
			OrderContingency oc = (OrderContingency)item;
			return "#" + oc.getContingencyId() + " " + oc.getOrderInfo().getOrderType().getDisplayName();
		}
		return super.labelFor( item );
	}
}
