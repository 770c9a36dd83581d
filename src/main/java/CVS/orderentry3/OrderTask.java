package CVS.orderentry3;

import CVS.dom.connection.CVSOrder;
import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Delivers one order update to the amend dialog on the event thread.
 */
class OrderTask extends RunnableTask {
    final OrderAmendDialog target;
    final AccountDescription account;
    final CVSOrder order;

    OrderTask(OrderAmendDialog target, AccountDescription account, CVSOrder order) {
        this.target = Objects.requireNonNull(target);
        this.account = account;
        this.order = order;
    }

    @Override
    protected void execute() {
        target.onOrderUpdated(account, order);
    }
}
