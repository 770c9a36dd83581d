/*
 * Builds an OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT compound contingency, which differs from
 * the plain profitable-exit variant only in its second part. All five constructors pass that order
 * type to CompoundContingency, together with an optional root order, order entry, list view or
 * simple contingency.
 */
package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class OcoTrailingStopOrSplitProfitableExit extends CompoundContingency {

    @Override
    protected ObjectList getPositionParameter() {
        // Returns a new list, sized for two, on each call: a TrailingStopExit first, then a
        // SplitProfitableExitStrategy.
        ObjectList list = new ObjectList(2);

        list.add(new TrailingStopExit());
        list.add(new SplitProfitableExitStrategy());

        return list;
    }

    public OcoTrailingStopOrSplitProfitableExit() {
        super(OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT);
    }

    public OcoTrailingStopOrSplitProfitableExit(CVSOrder root) {
        super(OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT, root);
    }

    public OcoTrailingStopOrSplitProfitableExit(OrderEntry root) {
        super(OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT, root);
    }

    public OcoTrailingStopOrSplitProfitableExit(ObjectListView root) {
        super(OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT, root);
    }

    public OcoTrailingStopOrSplitProfitableExit(SimpleContingency root) {
        super(OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT, root);
    }

}
