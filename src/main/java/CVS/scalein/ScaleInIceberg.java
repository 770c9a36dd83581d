/*
 * Places a list of multi-leg orders for one account, one after another, away from the event
 * thread. Called on the event thread, placeScaleInOrders starts a thread running ScaleInTask,
 * which calls it again to do the work. Each order becomes a place action built by
 * OrderActionFactory and run on the order entry session. If a placement fails while more orders
 * remain, the user is asked on the event thread whether to go on. release then frees the copied
 * list and clears the account and parent, so each instance serves one run.
 */
package CVS.scalein;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.Action2;

import java.awt.Component;

public class ScaleInIceberg
{
  private AccountDescription account;
  private ObjectList legs;
  Component parent;

  public ScaleInIceberg(Component parent, AccountDescription account, ObjectListView legs)
  {
    this.parent = parent;
    this.account = account;
    // The orders are copied into a list owned by this object, which release frees.
    this.legs = new ObjectList(legs.size());
    this.legs.addAll(legs);
  }

  private void release()
  {
    if (legs != null)
      legs.release();
    this.parent = null;
    this.account = null;
  }

  public void placeScaleInOrders()
  {
    // Orders are placed off the event thread; the worker thread re-enters this method.
    if (SwingUtils.isOnEventThread()) { new Thread(new ScaleInTask(this), "ScaleInServerSideIcebergPlasator").start();
      return;
    }
    try
    {
      OrderEntryAPI oeApi = OrderEntryAPI.getInstance();

      MessageView message = this.account.getDescriptor();

      boolean doNext = true;

      // doNext ends the loop once the user declines; with an empty list nothing is placed, but
      // release still runs.
      for (int icnt = 0; (doNext) && (icnt < this.legs.size()); icnt++) {
        MultiLegOrder mlo = (MultiLegOrder)this.legs.get(icnt);
        TicketAccountPair pair = new TicketAccountPair(mlo, this.account);
        // Each order goes in its own one-element ticket list, released in finally even when
        // building or performing the action throws.
        ObjectList ticks = new ObjectList(1);
        ticks.add(pair);
        OrderEvent event = new OrderEvent(message, "PL Scale In Iceberg (ServerSide)", "user action", "PL Scale In Iceberg (ServerSide)");

        Object obj;
        try {
          Action2 act = OrderActionFactory.createAction(ticks.getView(), event, null);

          obj = oeApi.getSession().performAction(act);
        } finally {
          ticks.release();
        }
        // A null result stops all remaining orders through the catch below.
        if (obj == null) {
          String msg = "PL Scale In Iceberg Server-Side error: no result for place order action on account " + this.account + " for ticket " + mlo;
          throw new Exception(msg);
        }
        if ((obj instanceof ObjectListView)) {
          for (Object o : (ObjectListView)obj) {
            // A failure on the last order prompts nothing, since nothing is left to place; with
            // several results, each failure prompts and the last answer decides.
            if (((o instanceof OrderPlacedInfo)) && 
              (!((OrderPlacedInfo)o).isSuccessful()) && (icnt < this.legs.size() - 1))
            {
              doNext = confirmContinue(((OrderPlacedInfo)o).getMessage());
            }
          }
        }
        else if ((obj instanceof OrderPlacedInfo) && 
          (!((OrderPlacedInfo)obj).isSuccessful()) && (icnt < this.legs.size() - 1))
        {
          doNext = confirmContinue(((OrderPlacedInfo)obj).getMessage());
        }

        // Waits 50 ms between placements.
        Thread.sleep(50L);
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - place scale in server-side iceberg orders");
    }

    // Runs after success or a reported failure, leaving account and parent null afterwards.
    release();
  }

  /**
   * Blocks the order thread until the dialog closes; if showing it fails, the error is reported
   * and false is returned, which stops the run.
   */
  private boolean confirmContinue(String ticket) {
    ConfirmResult res = new ConfirmResult(this);
    try
    {
      SwingUtils.invokeAndWait(new ConfirmContinueTask(this, ticket, res));
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - place scale in server-side iceberg orders - ask for confirmation");
    }

    return res.confirmed;
  }
}
