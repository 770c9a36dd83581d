package CVS.orderentry3;

import CVS.collections.ObjectListView;

/**
 * Chooser of the contingencies that the order menu deletes.
 */
class ContractFilter extends ContractTextColumn {
	ContractFilter( OrderMenu menu, String title, ObjectListView items,
			boolean multiSelect ) {
		super( menu, title, items, multiSelect );
	}
}
