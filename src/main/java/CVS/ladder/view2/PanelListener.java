/*
 * Overrides only order updates from a no-op base listener, and each update refreshes the table's
 * highlight tracker.
 */
package CVS.ladder.view2;

import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

class PanelListener extends NoOpParkCareListener {

	final PriceLadderTable table;
	
	PanelListener(PriceLadderTable ladderTable) {
		super();
		this.table = java.util.Objects.requireNonNull(ladderTable);
	}

	@Override
	public void fireOrderUpdated(AccountDescription account, CVSOrder order, boolean flag) {
		// Skipped while the tracker has not been set on the table.
		if (table.highlightTracker != null) {
			table.highlightTracker.refresh();
		}
	}
	
}
