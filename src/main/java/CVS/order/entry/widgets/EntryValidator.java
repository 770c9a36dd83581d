/*
 * Validates an order entry's price against the contingency levels read through a
 * ContingencyUpdater. After release the updater reference is dropped, so validateEntry returns
 * false from then on.
 */
package CVS.order.entry.widgets;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.ErrorReporter;

/**
 * Checks an order's price against its stop loss (below a buy) and take profit (above a buy), as
 * the contingency updater reads them from the entry.
 */
class EntryValidator extends LifecycleObject
{
  private ContingencyUpdater controller;


  public EntryValidator(ContingencyUpdater controller)
  {
    this.controller = controller;
  }


  @Override
  public void release()
  {
    if (isReleased2())
      return;

    this.controller = null;
    super.release();
  }


  public boolean validateEntry(MultiLegOrder entry)
  {
    // Read once into a local, so a release that nulls the field cannot take effect between this
    // check and the uses below.
    ContingencyUpdater controller = this.controller;
    if (controller == null)
      return false;

    boolean valid = true;
    try
    {
      Side side = entry.getCurrentLegSide();
      double price = entry.getPrice();
      // In spite of the local names, bid holds the stop-loss level and ask holds the take-profit
      // level. NaN means that level is not set.
      double bid = controller.extractStopLossFromEntry(entry);
      double ask = controller.extractTakeProfitFromEntry(entry);

      // A market order has no price to compare, so the two levels are checked only against each
      // other. For a buy, stop 1.10 with profit 1.20 is valid; a sell needs the reverse.
      if (entry.getOrderType() == OrderType.MKT)
      {
        if (!Double.isNaN(bid) && !Double.isNaN(ask) && valid)
        {
          if (side == Side.BUY)
            valid = Double.compare(ask, bid) > 0;
          else
            valid = Double.compare(ask, bid) < 0;
        }
      }
      else
      {
        // A non-market order without a price is invalid, whatever the levels are.
        if (Double.isNaN(price))
        {
          valid = false;
        }
        else
        {
          // Each level that is set must lie on its own side of the price. For a buy at 1.15, a
          // stop of 1.10 passes and a stop of 1.20 fails, and the take profit must be above 1.15.
          // A sell reverses both checks.
          if (!Double.isNaN(bid) && valid)
          {
            if (side == Side.BUY)
              valid = Double.compare(bid, price) < 0;
            else
              valid = Double.compare(bid, price) > 0;
          }

          if (!Double.isNaN(ask) && valid)
          {
            if (side == Side.BUY)
              valid = Double.compare(ask, price) > 0;
            else
              valid = Double.compare(ask, price) < 0;
          }
        }
      }
    }
    catch (Throwable e)
    {
      // The exception is reported and valid keeps its last value, so a failure before any check
      // still returns true.
      ErrorReporter.report(e, getClass(), "OP - validate entry");
    }
    return valid;
  }
}
