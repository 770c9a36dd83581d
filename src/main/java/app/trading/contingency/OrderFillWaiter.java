/*
 * Waits by polling until an order reaches a target filled quantity and a matching position entry
 * has arrived, listening to order-entry events. The constructor registers the listener at once, so
 * unregister has to be called afterwards to stop receiving events. The event callbacks set
 * volatile flags, which awaitOutcome reads from the waiting thread.
 */
package app.trading.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import app.order.text.OrderStatusHelper;

class OrderFillWaiter extends NoOpParkCareListener
{
  private CVSOrder order;

  private volatile boolean filled;
  private volatile boolean acknowledged;

  private int targetQuantity;

  public OrderFillWaiter(CVSOrder order, int additionalQty)
  {
    this.order = order;

    filled = false;
    acknowledged = false;

    // The target counts from the fill at construction; for example, 5 already filled plus 3 more
    // waits for 8 or more.
    targetQuantity = order.getFilledQty() + additionalQty;

    OrderEntryAPI.getInstance().addEventListener(this);
  }

  public void unregister()
  {
    OrderEntryAPI.getInstance().removeEventListener(this);
  }

  @Override
  public void fireOrderUpdated(AccountDescription ad, CVSOrder order, boolean outgoing)
  {
    if (order.getThisOrderId().equals(this.order.getThisOrderId()))
    {
      if (OrderStatusHelper.isFilledOrPartiallyFilled(order) && order.getFilledQty() >= targetQuantity)
      {
        filled = true;
      }
    }
  }

  @Override
  public void firePositionsAdded(AccountDescription ad, OrderEntry entry, boolean outgoing)
  {
    // Acknowledgement matches when the entry's account name equals the tracked order's id.
    if (entry.getAccountName().equals(order.getThisOrderId()))
    {
      acknowledged = true;
    }
  }

  // polls until both the fill and the entry were seen, or the timeout passes
  public boolean awaitOutcome()
  {
    // Gives up after 10000 ms. An interrupt or any error from sleep also ends the wait early, and
    // the result then reflects only the flags seen so far.
    long timeout = 10000;
    long target = System.currentTimeMillis() + timeout;

    while (!filled || !acknowledged)
    {
      try
      {
        Thread.sleep(1);
      }
      catch (Throwable th)
      {
        break;
      }

      if (System.currentTimeMillis() >= target)
      {
        break;
      }
    }

    return filled && acknowledged;
  }
}
