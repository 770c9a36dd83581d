/*
 * A worker thread that fires the order-replaced event for one result on the given event sink, with
 * the trading mode read from the orders manager when the work runs rather than when the task is
 * built.
 */
package CVS.orderentry2;

import CVS.events.EventSink;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.util.WorkerThread;

import java.util.Objects;

class OrderAttachTask extends WorkerThread
{
    final EventSink handler;
    final OrderReplacedInfo data;
    final OrdersManager orders;

    OrderAttachTask(OrdersManager orders,
                    String name,
                    EventSink handler,
                    OrderReplacedInfo data)
    {
        super(name);

        this.handler = handler;
        this.data = data;
        this.orders = Objects.requireNonNull(orders);
    }

    @Override
    public void doWork()
    {
        handler.fireOrderHasBeenReplaced(data,
                                         orders.getTradingMode());
    }
}
