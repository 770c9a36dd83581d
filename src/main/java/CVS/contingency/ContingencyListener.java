/*
 * Reacts to contingency removal and update events for one owning contingency order. It acts only
 * on events for the owner's trading context and on the contingency whose id equals the owner's
 * contingencyId2. Removal marks the owner DELETED. An update to DELETED also cancels the owner's
 * related orders, and an update while still NEW makes the owner recompute its position.
 */
package CVS.contingency;

import CVS.collections.ObjectListView;
import CVS.order.OrderStatus;
import CVS.order.TradingMode;
import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

/**
 * Listener on Contingency update / delete. When receiving such event
 * reacts accordingly on the ContingencyOrder which owns this.
 */
class ContingencyListener extends NoOpParkCareListener {

    final ContingencyOrder owner;

    ContingencyListener(ContingencyOrder contingencyOrder) {
        super();
        Objects.requireNonNull(contingencyOrder);
        owner = contingencyOrder;
    }

    @Override
    public void fireContingencyAdded(OrderContingency contingency, boolean backFill) {

    }

    @Override
    public void fireContingencyRemoved(OrderContingency contingency, boolean backFill) {
        // Backfill events belong to PAPER and others to LIVE; a mismatch with the owner's context
        // is ignored.
        TradingMode mode = backFill ? TradingMode.PAPER : TradingMode.LIVE;
        if (owner.getOrderContext() != mode) {
            return;
        }

        if (owner.contingencyId2 != null && owner.contingencyId2.equals(contingency.getContingencyId())) {
            owner.setStatus(OrderState2.DELETED, "Entry contingency is deleted.");
            return;
        }
    }

    @Override
    public void fireContingencyUpdated(OrderContingency contingency, boolean backFill) {
        if (contingency == null) {
            return;
        }
        TradingMode mode = backFill ? TradingMode.PAPER : TradingMode.LIVE;
        if (owner.getOrderContext() != mode) {
            return;
        }
        if (owner.contingencyId2 != null && owner.contingencyId2.equals(contingency.getContingencyId())) {
            // The check on the owner's status keeps a repeated DELETED update from cancelling
            // orders again.
            if (contingency.getStatus() == OrderState2.DELETED && owner.getStatus() != OrderState2.DELETED) {
                ObjectListView orders = owner.getRelatedOrders();
                owner.setStatus(OrderState2.DELETED, "Entry contingency is deleted.");
                for (int out = 0; out < orders.size(); out++) {
                    ((CVSOrder) orders.get(out)).setState(OrderStatus.CANCELED);
                }
                owner.notifyOrderChange();
            }
            // After a deletion the status is not NEW, so this returns; only updates of a NEW
            // contingency refresh the owner's position.
            if (contingency.getStatus() != OrderState2.NEW) {
                return;
            }
            owner.onPositionChanged();
            return;
        }
    }
}
