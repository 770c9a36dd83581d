/*
 * Configures a STOP_LOSS_EXIT as a TrailingStopContingency2 whose stop does not trail.
 * buildOptions returns a new table with trailing and activationTrigger off and
 * placeStopAtTheBegining on, and each constructor passes that type and an optional root to the
 * base.
 */
package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectListView;

import java.util.Hashtable;

class StopLossExit extends TrailingStopContingency2 {

	public StopLossExit() {
		super(OrderType.STOP_LOSS_EXIT);
	}

	public StopLossExit(CVSOrder root) {
		super(OrderType.STOP_LOSS_EXIT, root);
	}

	public StopLossExit(OrderEntry root) {
		super(OrderType.STOP_LOSS_EXIT, root);
	}

	public StopLossExit(ObjectListView root) {
		super(OrderType.STOP_LOSS_EXIT, root);
	}

	public StopLossExit(SimpleContingency root) {
		super(OrderType.STOP_LOSS_EXIT, root);
	}

	@Override
	protected Hashtable buildOptions() {
		Hashtable res = new Hashtable();

		res.put("trailing", Boolean.FALSE);
		res.put("activationTrigger", Boolean.FALSE);
		res.put("placeStopAtTheBegining", Boolean.TRUE);

		return res;
	}
}
