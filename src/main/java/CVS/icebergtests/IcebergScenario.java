/*
 * Base class for the iceberg scenarios. It builds an IcebergOrder descriptor from test inputs and
 * finds each child order the iceberg places by comparing working order ids against a recorded
 * snapshot. The snapshot lives in orderIds: recordOrderIds writes it and waitForNewOrder reads it.
 * Callers therefore record ids before the step that should bring out the next slice, then wait.
 * Loading, order fetching, fills and verifications come from SimpleContingencyTest.
 */
package CVS.icebergtests;

import CVS.order.Side;
import CVS.order.algo.IcebergOrder;
import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import app.trading.contingency.SimpleContingencyTest;

import java.util.HashSet;

public class IcebergScenario extends SimpleContingencyTest
{
    // Ids of the working orders seen by the last recordOrderIds call
    private final HashSet orderIds = new HashSet();

    //***********************************************************************************************
    public IcebergScenario(final String p_description)
    {
        // Every subclass passes the same first argument. Only the description differs per
        // scenario.
        super("Iceberg", p_description);
    }

    //***********************************************************************************************
    protected IcebergOrder createIcebergDescriptor(
                                                   final AccountDescription p_accountDescription,
                                                   final Side p_side,
                                                   final Contract p_contract,
                                                   final int p_totalQuantity,
                                                   final int p_initialQuantity,
                                                   final int p_incrementalQuantity,
                                                   final double p_price)
    {
        // If any setter throws, the error is reported and this same, partly set descriptor is
        // still returned. As shown, the method never returns null.
        IcebergOrder descriptor = new IcebergOrder();

        try
        {
            descriptor.setAccount(p_accountDescription.getDescriptor());
            descriptor.setContract(p_contract);
            descriptor.setBuySell(p_side);
            descriptor.setTotalQuantity(p_totalQuantity);
            descriptor.setInitialQuantity(p_initialQuantity);
            descriptor.setIncrementQuantity(p_incrementalQuantity);
            descriptor.setPrice(p_price);
        }
        catch (Throwable problem)
        {
            ErrorReporter.report(problem, this.getClass(), "CONT - create Iceberg descriptor");
        }

        return descriptor;
    }

    //***********************************************************************************************
    /**
     * Call this before the step that should place the next slice: waitForNewOrder treats every id
     * recorded here as old. The ids of an earlier call are replaced.
     */
    protected void recordOrderIds(final OrderContingency p_contingency,
                                  final ContingencyController p_controller,
                                  final TestLogger p_logger)
    {
        // A null list returns early and leaves the ids of the earlier call in place.
        ObjectList placed = fetchPlacedOrders(p_contingency, p_controller, p_logger);
        if (placed == null) return;

        synchronized (orderIds)
        {
            // Clearing first makes the set an exact snapshot of this call rather than a union over
            // all calls.
            orderIds.clear();
            for (int i = 0; i < placed.size(); i++)
            {
                orderIds.add(((CVSOrder) placed.get(i)).getId());
            }
        }
        // release runs only after every id has been copied, and outside the lock.
        placed.release();
    }

    //***********************************************************************************************
    /**
     * Waits up to ten seconds, while the iceberg is still new, for a working order whose id
     * recordOrderIds did not record. Returns it, or fails the test and returns null.
     */
    protected CVSOrder waitForNewOrder(final OrderContingency p_contingency,
                                       final ContingencyController p_controller,
                                       final TestLogger p_logger)
    {
        // The deadline is measured in wall-clock milliseconds from the start of the call.
        final long deadline = System.currentTimeMillis() + 10 * 1000L;
        CVSOrder found = null;

        while (found == null)
        {
            ObjectList placed = fetchPlacedOrders(p_contingency, p_controller, p_logger);
            if (placed != null)
            {
                synchronized (orderIds)
                {
                    // The loop stops at the first unrecorded id. If several new orders appear, the
                    // one earliest in the fetched list is returned.
                    for (int i = 0; i < placed.size() && found == null; i++)
                    {
                        CVSOrder order = (CVSOrder) placed.get(i);
                        if (!orderIds.contains(order.getId())) found = order;
                    }
                }
                placed.release();
            }

            // The loop exits on a found order, a passed deadline, or the parent leaving NEW (for
            // example COMPLETED or DELETED). An interrupt during the sleep below also ends it.
            if (found != null || System.currentTimeMillis() >= deadline
                || p_contingency.getStatus() != OrderState2.NEW) break;

            try
            {
                // Polls every 10 ms, roughly 1000 fetches over the ten seconds.
                Thread.sleep(10);
            }
            catch (InterruptedException x)
            {
                // An interrupt ends the wait with found still null, so the test fails below.
                break;
            }
        }

        if (found == null)
        {
            // Timeout, a status change and an interrupt all end here with the same message.
            fail("no new order placed");
        }
        else
        {
            p_logger.log("Placed: " + found);
        }
        return found;
    }
}
