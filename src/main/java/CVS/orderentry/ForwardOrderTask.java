/*
 * Passes the given account description and the controller's trading mode, read when the task runs
 * rather than when it is built, to the order entry API's clearAccount.
 */
package CVS.orderentry;

import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

import java.util.Objects;

class ForwardOrderTask extends RunnableTask {
    final AccountDescription order;

    ForwardOrderTask(OrderEntryProxy proxy, AccountDescription order) {
        super();
        this.order = order;
        Objects.requireNonNull(proxy);
    }

    @Override
    public void execute() {
        OrderEntryAPI.getInstance().clearAccount(this.order, OrderEntryController.getInstance().getTradingMode());
    }
}
