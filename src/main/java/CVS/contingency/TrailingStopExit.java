/*
 * Configures a TRAILING_STOP_EXIT as a TrailingStopContingency2 with trailing, activationTrigger
 * and placeStopAtTheBegining all on, unlike StopLossExit, which turns the first two off. Each
 * constructor passes that type and an optional root to the base.
 */
package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectListView;

import java.util.Hashtable;

class TrailingStopExit extends TrailingStopContingency2 {

	public TrailingStopExit() {
		super(OrderType.TRAILING_STOP_EXIT);
	}

	public TrailingStopExit(CVSOrder root) {
		super(OrderType.TRAILING_STOP_EXIT, root);
	}

	public TrailingStopExit(OrderEntry root) {
		super(OrderType.TRAILING_STOP_EXIT, root);
	}

	public TrailingStopExit(ObjectListView root) {
		super(OrderType.TRAILING_STOP_EXIT, root);
	}

	public TrailingStopExit(SimpleContingency root) {
		super(OrderType.TRAILING_STOP_EXIT, root);
	}

	@Override
	protected Hashtable buildOptions() {
		Hashtable res = new Hashtable();

		res.put("trailing", Boolean.TRUE);
		res.put("activationTrigger", Boolean.TRUE);
		res.put("placeStopAtTheBegining", Boolean.TRUE);

		return res;
	}

}
