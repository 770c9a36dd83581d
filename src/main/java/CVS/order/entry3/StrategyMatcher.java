package CVS.order.entry3;

import CVS.r.api.CompletionType;
import CVS.dom.connection.CVSOrder;
import CVS.util.SwingUtils2;

/**
 * Utility class used to compare two CVSOrder objects to determine if they are
 * useful for creating a strategy.
 */
public class StrategyMatcher
{

    /**
     * Determine the minimum tradable amount for the given order, taking the
     * given order and all leg quantities into account.
     */
    public static int minimumLevel(CVSOrder order)
    {
        // Starts from the order's own remaining quantity, so an order without legs returns it
        // unchanged. Example: order 10 with legs 5 and 8 gives 5.
        int minQty = order.getRemainingQty();
        for (int x = 0; x < order.getLegCount(); x++)
        {
            minQty = Math.min(minQty, order.getRemainingQty(x));
        }
        return minQty;
    }

    public static int minimumLevel(CVSOrder order1, CVSOrder order2)
    {
        // Smallest remaining quantity across both orders and all their legs.
        return Math.min(minimumLevel(order1), minimumLevel(order2));
    }

    /**
     * Determine the maximum tradable amount for the given order, taking the
     * given order and all leg quantities into account.
     */
    public static int maximumLevel(CVSOrder order)
    {
        // Starts from the order's own remaining quantity; for example 10 with legs 5 and 12 gives
        // 12.
        int maxQty = order.getRemainingQty();
        for (int x = 0; x < order.getLegCount(); x++)
        {
            maxQty = Math.max(maxQty, order.getRemainingQty(x));
        }
        return maxQty;
    }

    /**
     * Compare the two given orders and determine if a Complete or Partial
     * strategy can be formed with them.
     *
     * @return the completion type or null if the orders cannot form a strategy
     */
    public static CompletionType matchStrategy(CVSOrder order1, CVSOrder order2)
    {
        // Only single-leg pairs and two-leg pairs can match. Mixed leg counts fall through to
        // null.
        if (order1.getLegCount() == 1 && order2.getLegCount() == 1)
        {
            // must have different accounts
            if (SwingUtils2.equalsNullSafe(order1.getAccount(), order2.getAccount()))
            {
                return null;
            }

            // must have same symbol
            if (!SwingUtils2.equalsNullSafe(order1.getContract(), order2.getContract()))
            {
                return null;
            }

            // the actions must be different
            if (order1.getBuySell() == order2.getBuySell())
            {
                return null;
            }

            // if the quantities do not match
            // we cannot form a complete strategy
            if (order1.getRemainingQty() != order2.getRemainingQty())
            {
                return CompletionType.PARTIAL;
            }
            return CompletionType.COMPLETE;
        }
        if (order1.getLegCount() == order2.getLegCount())
        {
            // Equal leg counts other than 2 never match.
            if (order1.getLegCount() != 2)
            {
                return null;
            }
            // must have different accounts
            if (SwingUtils2.equalsNullSafe(order1.getAccount(), order2.getAccount()))
            {
                return null;
            }

            // the legs of each order must be on opposite sides
            if (order1.getBuySell(0) == order1.getBuySell(1))
            {
                return null;
            }
            if (order2.getBuySell(0) == order2.getBuySell(1))
            {
                return null;
            }

            // when the first legs share a side, order2 lists its legs in reverse order
            boolean reversed = (order1.getBuySell(0) == order2.getBuySell(0));
            if (!reversed)
            {
                // must have same symbols and products on each leg.
                if (!SwingUtils2.equalsNullSafe(order1.getContract(0), order2.getContract(0)) || !SwingUtils2.equalsNullSafe(order1.getContract(1), order2.getContract(1)))
                {
                    return null;
                }
            } else
            {
                // must have same symbols and products on each leg.
                if (!SwingUtils2.equalsNullSafe(order1.getContract(0), order2.getContract(1)) || !SwingUtils2.equalsNullSafe(order1.getContract(1), order2.getContract(0)))
                {
                    return null;
                }
            }
            // if the quantities do not match
            // we cannot form a complete strategy
            if (reversed)
            {
                if ((order1.getRemainingQty(0) != order2.getRemainingQty(1)) || (order1.getRemainingQty(1) != order2.getRemainingQty(0)))
                {
                    return CompletionType.PARTIAL;
                }
            } else
            {
                if ((order1.getRemainingQty(0) != order2.getRemainingQty(0)) || (order1.getRemainingQty(1) != order2.getRemainingQty(1)))
                {
                    return CompletionType.PARTIAL;
                }
            }
            return CompletionType.COMPLETE;
        }
        return null;
    }
}
