/*
 * Spreads registered contingencies over ten named execution contexts and routes each contingency's
 * order updates, busted fills and price changes to its context as submitted tasks. register picks
 * the least-loaded slot and records the id-to-slot mapping that the dispatch methods read.
 * unregister removes that mapping and lowers the slot's count. The notify methods pass an event on
 * only when the contingency matches that event type.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.contingency.ExecutionEvent;
import CVS.contingency.OrderContingency;
import CVS.contingency.QuoteSnapshot;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

/**
 * Distributes contingency events across a fixed set of processing queues.
 */
class ContingencyOrderUpdater extends LifecycleObject
{
    /**
     * Ten context names, "CONT_0" to "CONT_9", used as ContextRegistry keys; index i here pairs
     * with index i in slotCounts.
     */
    private String slotNames[];
    /**
     * Number of contingencies currently assigned to each slot, raised by register and lowered by
     * unregister.
     */
    private int slotCounts[];
    /**
     * Maps contingency id to its slot name; Hashtable methods are synchronized, so the
     * unsynchronized dispatch methods can read it.
     */
    private Hashtable registrations;

    public ContingencyOrderUpdater()
    {
        int slotCount = 10;

        slotNames = new String[slotCount];
        slotCounts = new int[slotCount];

        for (int i = 0; i < slotCount; i++)
        {
            slotNames[i] = "CONT_" + i;
            slotCounts[i] = 0;
        }
        registrations = new Hashtable();
    }

    /**
     * Called when this object is released.
     */
    @Override
    public void release()
    {
        // Only the id-to-slot map is cleared, so later dispatches for any contingency return
        // without submitting.
        registrations.clear();
    }

    public synchronized void register(OrderContingency contingency)
    {
        try
        {
            String contingencyId = contingency.getContingencyId();

            // A repeat registration stops here, so one id never raises a slot count twice.
            if (registrations.containsKey(contingencyId))
            {
                return;
            }

            // Find a new schedule queue.
            int minIdx = 0;
            int min = slotCounts[0];

            // Strict less-than keeps the lowest index on ties; with counts 2,1,1 for the first
            // three slots and 3 for the rest, index 1 wins over index 2.
            for (int i = 1; i < slotCounts.length; i++)
            {
                if (slotCounts[i] < min)
                {
                    minIdx = i;
                    min = slotCounts[i];
                }
            }
            String queue = slotNames[minIdx];
            slotCounts[minIdx]++;
            registrations.put(contingencyId, queue);
        }
        catch (Throwable t)
        {
            // Any failure, including a null contingency, is reported rather than thrown.
            ErrorReporter.report(t, this.getClass(),
                    "CONT - updater - register contingency");
        }
    }

    public synchronized void unregister(OrderContingency contingency)
    {
        try
        {
            String contingencyId = contingency.getContingencyId();

            // remove returns the slot name recorded by register, so the mapping and the count are
            // released together.
            String queue = (String) registrations.remove(contingencyId);

            if (queue == null)
            {
                // This contingency is not scheduled.
                return;
            }

            // Decrement from a schedule queue.
            for (int i = 0; i < slotNames.length; i++)
            {
                // Slot names are unique, so at most one count is decremented.
                if (slotNames[i].equals(queue))
                {
                    slotCounts[i]--;
                    return;
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(),
                    "CONT - updater - unregister contingency");
        }
    }

    public void dispatchOrderUpdate(OrderContingency contingency,
            CVSOrder order)
    {
        String slotname = (String) registrations.get(contingency
                .getContingencyId());

        // Events for a contingency that was never registered, or was unregistered or released, are
        // dropped silently.
        if (slotname == null)
        {
            return;
        }
        // Every event for one contingency goes to the same named context, the one chosen at
        // registration.
        ContextRegistry.getOrCreateInstance().getContext(slotname)
                .submit(new OrderUpdateTask(this, contingency, order));
    }

    public void dispatchBustedFill(OrderContingency contingency,
            OrderEntry oe)
    {
        String slotname = (String) registrations.get(contingency
                .getContingencyId());

        if (slotname == null)
        {
            return;
        }
        ContextRegistry.getOrCreateInstance().getContext(slotname)
                .submit(new PerpetualContract(this, contingency, oe));
    }

    public void dispatchPriceChanged(OrderContingency contingency,
            QuoteSnapshot snapshot)
    {
        String slotname = (String) registrations.get(contingency
                .getContingencyId());

        if (slotname == null)
        {
            return;
        }
        ContextRegistry.getOrCreateInstance().getContext(slotname)
                .submit(new FillTracker(this, contingency, snapshot));
    }

    void notifyOrderUpdate(OrderContingency contingency, CVSOrder order)
    {
        // Check if the update should be passed to the contingency.
        if (contingency.matches(ExecutionEvent.ORDER_UPDATE))
            contingency.handleOrder(order);

    }

    void notifyBustedFill(OrderContingency contingency, OrderEntry oe)
    {
        // Check if the update should be passed to the contingency.
        if (contingency.matches(ExecutionEvent.BUSTED_FILL))
            contingency.handleBustedFill(oe);
    }

    /**
     * A price change is not handled as an event but stored on the contingency through
     * setMarketData.
     */
    void notifyPriceChanged(OrderContingency contingency,
            QuoteSnapshot snapshot)
    {
        // Check if the update should be passed to the contingency.
        if (contingency.matches(ExecutionEvent.PRICE_CHANGED))
            contingency.setMarketData(snapshot);
    }

    /**
     * Blocks the caller until a registered but disabled contingency becomes enabled or about ten
     * seconds pass; enabled or unregistered contingencies return at once.
     */
    final void awaitCompletion(OrderContingency contingency)
    {
        if (contingency.isEnabled() || !contingency.isRegistered())
        {
            return;
        }

        long timeLimit = 10000L;
        long begin = System.currentTimeMillis();
        // The deadline is begin plus 10000 ms; with begin at 5000 the loop stops once the clock
        // passes 15000.
        long completed =  begin + timeLimit;

        while (!contingency.isEnabled() && System.currentTimeMillis() <= completed)
        {
            try
            {
                // Polls every millisecond; an interrupt or any other throwable from sleep ends the
                // wait early without rethrowing.
                Thread.sleep(1);
            } catch (Throwable t)
            {
                return;
            }
        }
    }
}
