/*
 * Resets the table's drag handler on each order update, filled or not, if a drag handler is set;
 * other callbacks keep the inherited behaviour.
 */
package CVS.q.q.depthofmarket;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class RefreshHandler extends NoOpParkCareListener {
	final DomTable host;

	RefreshHandler(final DomTable table) {
		super();
		host = Objects.requireNonNull(table);
	}

	@Override
	public void fireOrderUpdated(final AccountDescription account, final CVSOrder order, final boolean filled) {
		if (host.dragHandler != null)
			host.dragHandler.reset();
	}
}
