/*
 * Builds an OCO_TRAILING_STOP_OR_PROFITABLE_EXIT compound contingency. Its position parameter is a
 * new two-item list, with a TrailingStopExit first and a ProfitableExitStrategy second, both
 * created fresh on every call. All five constructors pass that order type to CompoundContingency,
 * together with an optional root order, order entry, list view or simple contingency.
 */
package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class OcoTrailingStopOrProfitableExit extends CompoundContingency {

	@Override
	protected ObjectList getPositionParameter() {
		ObjectList list = new ObjectList(2);

		list.add(new TrailingStopExit());
		list.add(new ProfitableExitStrategy());

		return list;
	}

	public OcoTrailingStopOrProfitableExit() {
		super(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT);
	}

	public OcoTrailingStopOrProfitableExit(CVSOrder root) {
		super(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT, root);
	}

	public OcoTrailingStopOrProfitableExit(OrderEntry root) {
		super(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT, root);
	}

	public OcoTrailingStopOrProfitableExit(ObjectListView root) {
		super(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT, root);
	}

	public OcoTrailingStopOrProfitableExit(SimpleContingency root) {
		super(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT, root);
	}

}
