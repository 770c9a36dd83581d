package CVS.orders.lmt.scenarios;

import CVS.order.OrderType;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import app.trading.contingency.OrderContingencyTest;
import CVS.util.ErrorReporter;

/**
 * Base class for stop-loss order scenarios.
 *
 * Provides helpers that build the stop-loss exit descriptors attached by the scenarios.
 */
public class StopLossScenario extends OrderContingencyTest
{
    /**
     * Every subclass passes only its own description; the "Stop Loss Exit" title is the same for
     * all of them.
     */
    public StopLossScenario(String description)
    {
        super( "Stop Loss Exit", description );
    }

    /**
     * Create a stop-loss exit descriptor for the given entry order and stop price.
     *
     * @param entry The entry order to attach the stop to
     * @param stopPrice Stop trigger price, stored as a tick offset from the entry price
     * @return A STOP StopLossExitDescriptor
     */
    protected StopLossExitDescriptor createStopDescriptor(CVSOrder entry, double stopPrice)
    {
        StopLossExitDescriptor descriptor = new StopLossExitDescriptor();

        try {
            // Calculate offset in ticks from entry price
            int offset = (int) Math.round((stopPrice - entry.getPrice()) / entry.getContract().getTickSize());
            // The offset is rounded to the nearest whole tick and is negative when the stop lies
            // below the entry price. Example: entry 99.70, stop 100.21, tick 0.01 gives 51.
            // Math.round rounds halves upward, so -0.5 becomes 0.
            descriptor.setField(OrderParameter.OFFSET, offset);

            // Exit orders are STOP orders
            descriptor.setOrderType(OrderType.STOP);
        }
        catch (Throwable t) {
            // Any throwable is reported, not rethrown. The caller still gets a non-null
            // descriptor, holding only the fields set before the failure.
            ErrorReporter.report(t, getClass(), "CONT - create standard descriptor");
        }

        return descriptor;
    }

    /**
     * Create a REVERSED stop-loss exit descriptor for the given entry order and stop price.
     *
     * @param entry The entry order to attach the stop to
     * @param stopPrice Stop trigger price, stored as a tick offset from the entry price
     * @return A STOP StopLossExitDescriptor with REVERSE_STOP limit entry type
     */
    protected StopLossExitDescriptor createReversedStopDescriptor(CVSOrder entry, double stopPrice)
    {
        StopLossExitDescriptor descriptor = new StopLossExitDescriptor();

        try {
            // Calculate offset in ticks from entry price
            int offset = (int) Math.round((stopPrice - entry.getPrice()) / entry.getContract().getTickSize());
            // The offset is taken from this order's current price, so pass the order as it stands
            // after any replace.
            descriptor.setField(OrderParameter.OFFSET, offset);

            // Exit orders are STOP orders
            descriptor.setOrderType(OrderType.STOP);

            // Set REVERSE entry type for REVERSE_STOP orders
            descriptor.setLimitType(OrderEntryType.REVERSE_STOP);
        }
        catch (Throwable t) {
            // As above, a failure here still returns the descriptor, possibly without the
            // REVERSE_STOP entry type.
            ErrorReporter.report(t, getClass(), "CONT - create reversed descriptor");
        }

        return descriptor;
    }
}
