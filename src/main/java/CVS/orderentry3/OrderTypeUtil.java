/*
 * Static helpers that answer order-entry questions from the OrderEntrySettings singleton. The
 * click checks return false unless the paper-trading plus or full feature gate is on; only then do
 * they read a boolean setting. Each is* check resolves the configured order type for a side, stop
 * trigger and contract, and compares it with one constant. The quantity methods read per-contract
 * limits and default quantities.
 */
package CVS.orderentry3;

import CVS.FeatureGate;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityBundle;

public class OrderTypeUtil
{
  public static boolean isSingleClickEnabled()
  {
    if (!FeatureGate.isPaperTradingPlus() && !FeatureGate.isPaperTradingFull())
    {
      return false;
    }
    // The property value is cast to Boolean and unboxed to form the result.
    return (Boolean) OrderEntrySettings.getInstance().getSettings().getProperty("Place order by single-clicking").getValue();
  }

  public static boolean isDoubleClickEnabled()
  {
    if (!FeatureGate.isPaperTradingPlus() && !FeatureGate.isPaperTradingFull())
    {
      return false;
    }
    return (Boolean) OrderEntrySettings.getInstance().getSettings().getProperty("Place order by double-clicking").getValue();
  }

  /**
   * Every is* method goes through this lookup, so each call consults the current settings rather
   * than a stored type.
   */
  private static OrderType getOrderType(final Side side, final StopTrigger trigger, final Contract selectedContract)
  {
    return OrderEntrySettings.getInstance().getOrderTypeFor(side, trigger, selectedContract);
  }

  public static boolean isMarket(final Side side, final StopTrigger trigger, final Contract selectedContract)
  {
    return getOrderType(side, trigger, selectedContract) == OrderType.MKT;
  }

  public static boolean isStopLimit(final Side side, final StopTrigger trigger, final Contract selectedContract)
  {
    return getOrderType(side, trigger, selectedContract) == OrderType.STL;
  }

  public static boolean isStop(final Side side, final StopTrigger trigger, final Contract selectedContract)
  {
    return getOrderType(side, trigger, selectedContract) == OrderType.STOP;
  }

  public static boolean isTrailingStop(final Side side, final StopTrigger trigger, final Contract selectedContract)
  {
    return getOrderType(side, trigger, selectedContract) == OrderType.STWL;
  }

  public static boolean isLimit(final Side side, final StopTrigger trigger, final Contract selectedContract)
  {
    return getOrderType(side, trigger, selectedContract) == OrderType.LIMIT;
  }

  public static int getMaxOrderQuantity(final Contract contract, final Side side, final StopTrigger trigger)
  {
    // The settings method takes the trigger before the side, the reverse of this method's
    // parameter order.
    return OrderEntrySettings.getInstance().getAdjustment(contract, trigger, side);
  }

  public static int getOrderQuantity(final Contract contract, final Side side, final StopTrigger trigger)
  {
    final SecurityBundle bundle = new SecurityBundle(contract, side, trigger);
    final OrderEntrySettings settings = OrderEntrySettings.getInstance();
    int qty = settings.getQuantityForOrder(bundle);
    // A configured quantity of zero or less becomes 1, so callers always get at least one unit.
    if (qty < 1)
    {
      qty = 1;
    }
    return qty;
  }
}
