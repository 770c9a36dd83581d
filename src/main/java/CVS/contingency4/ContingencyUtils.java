package CVS.contingency4;

import CVS.collections.ObjectListView;
import CVS.r.order.OrderDraft;
import CVS.order.SelectionMode;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

public final class ContingencyUtils
{
  private ContingencyUtils()
  {
  }

  /**
   * Determines the next quantity to use, based on this generator specification and state
   */
  public static int resolveQuantity(int index, OrderDraft s)
  {
    ObjectListView p;
    int ndx;
    SelectionMode mode;
    int qty;
    int cap;

    // Every selected quantity is capped at this count; negative values are not raised.
    cap = s.getCount();
    qty = 0;
    mode = s.getStopDetails();

    // No selection mode: use the maximum count
    if (mode == null)
      return s.getCount();

    // For variable quantity, need to pick one
    p = s.getTriggerPrice();
    // With a mode set but no value list, the quantity is 0, not the maximum count.
    if (p == null)
      return 0;

    switch (mode) {
      case RANDOM:
        // Entries 0 and 1 are the bounds passed to randomInt.
        ndx = MathUtil.randomInt(((Integer) p.get(0)).intValue(), ((Integer) p.get(1)).intValue());
        qty = Math.min(ndx, cap);
        break;

      case SEQUENCE:
        // Cycles through the list: index 5 with 3 entries picks entry 2.
        qty = Math.min(((Integer) p.get(index % p.size())).intValue(), cap);
        break;

      case FIXED:
        qty = Math.min(((Integer) p.get(0)).intValue(), cap);
        break;
    }

    return qty;
  }

  /**
   * Returns the next time delay that should be applied before the next order can be submitted/queued.
   */
  public static long resolveDelayMillis(int index, OrderDraft s)
  {
    SelectionMode mode;
    ObjectListView p;
    int delay;

    mode = s.getTakeProfitDetails();
    if (mode == null) {
      return 0;
    }
    else {
      p = s.getTakeProfitPrice();

      if (p == null)
        return 0;

      switch (mode) {
        case RANDOM:
          // Values are in seconds; entries 0 and 1 are the bounds passed to randomInt.
          delay = MathUtil.randomInt(((Integer) p.get(0)).intValue(), ((Integer) p.get(1)).intValue());
          break;

        case SEQUENCE:
          delay = (Integer) p.get(index % p.size());
          break;

        case FIXED:
          delay = (Integer) p.get(0);
          break;

        default:
          delay = 0;
          break;
      }
    }

    // Done in int arithmetic: 3 gives 3000 ms, but values above 2147483 seconds overflow before
    // widening to long.
    return delay * 1000;
  }

  public static boolean hasActiveContingency(ObjectListView p)
  {
    boolean r;

    r = false;

    try {
      if (p != null) {
        // Locks the backing list so it does not change while it is iterated.
        synchronized (p.getList()) {
          for (OrderContingency s : (Iterable<OrderContingency>) p) {
            // if there's a single new for this order
            if (s.getStatus() == OrderState2.NEW) {
              r = true;
              break;
            }
          }
        }
      }
    }
    catch (Throwable ex) {
      // Any error is reported and the result stays false; a null list also gives false.
      ErrorReporter.report(ex, ContingencyUtils.class, "Contingencies - determine if there's an active contingency in set");
    }

    return r;
  }
}
