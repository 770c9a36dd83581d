package CVS.contingency4;

import CVS.r.order.MultiLegOrder;
import CVS.util.ScheduledTask;

/**
 * Places an iceberg slice once its delay has passed, as the router places an undelayed one.
 */
class IcebergDelayer extends ScheduledTask {
    final OrderRouter owner;
    private final ContingencyOrderState orderState;
    private final MultiLegOrder leg;
    private final boolean immediate;

    IcebergDelayer(OrderRouter owner, ContingencyOrderState orderState, MultiLegOrder leg,
            boolean immediate, long queueDelay) {
        this.owner = owner;
        this.orderState = orderState;
        this.leg = leg;
        this.immediate = immediate;
    }

    @Override
    public void execute() {
        // A router stopped during the delay places nothing.
        if (!owner.started) {
            return;
        }
        // The state's monitor is held as the router's own passes hold it.
        synchronized (orderState) {
            owner.placeDelayed(orderState, leg, 0, immediate);
        }
    }
}
