/*
 * Checks, by a scripted run, whether the orders of a trailing-stop exit contingency attached to a
 * filled position are flagged as manual or as automated. The run sells one contract 100 ticks
 * above the ask, fills it, builds an exit descriptor with a stop 170 ticks above the bid and
 * attaches it to the first returned position. It then moves the market down and back up. Each
 * helper result is checked for null or false, and execute returns at once on such a result, so a
 * step runs only when every step before it has passed.
 */
package CVS.position.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency2.ContingencyManager;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.order.algo.TrailingStopExitOrder;

public class ManualAutomaticOrderScenario extends TrailingStopTestBase
{
    public ManualAutomaticOrderScenario()
    {
        super("POS - F - Manual/Automatic orders verification");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Verify if the order is manual: isManual = true");
        addStep("Attach: @ASK + 170 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -10 ticks");
        addStep("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
        addStep("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
        addStep("Move market closer: +10 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        String contractName = "ECL1-";
        // The fixed contract name is used only when no primary contract is registered.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) contractName = primary.getName();

        Side orderSide = Side.SELL;
        int orderQty = 1;
        int fillQty = 1;
        int orderOffsetTicks = 100;
        int stopOffsetTicks = 170;

        int entryFilled = 0, entryTotal = 1, exitFilled = 0, exitTotal = 1;
        int sleepCount = 0;

        if (loadAccount(controller, logger) == null) return;
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;

        PricesController pc = loadPricesController(orderSide, contract, controller, logger);
        if (pc == null) return;

        pc.sendPending();
        // This one snapshot is the price reference for both the entry price and the stop price;
        // the later market moves do not change these two values.
        PriceSnapshot snap = pc.createSnapshot();
        if (snap == null) return;

        // For this SELL with ask 50.00 and tick 0.01, the entry is 50.00 + 0.01 × 100 = 51.00; a
        // BUY would sit 100 ticks below the bid instead.
        double orderPrice = (orderSide == Side.BUY)
                ? snap.getDisplayBid() - (contract.getTickSize() * orderOffsetTicks)
                : snap.getDisplayAsk() + (contract.getTickSize() * orderOffsetTicks);

        CVSOrder order = placeOrder(orderSide, orderQty, contract, orderPrice, controller, logger);
        if (order == null) return;

        CVSOrder fill = fillOrder(order, fillQty, controller, logger);
        if (fill == null) return;

        // The stop is measured from the other side of the spread: bid 49.99 gives 49.99 + 0.01 ×
        // 170 = 51.69, above the 51.00 entry.
        double stopPrice = (orderSide == Side.BUY)
                ? snap.getDisplayAsk() - (contract.getTickSize() * stopOffsetTicks)
                : snap.getDisplayBid() + (contract.getTickSize() * stopOffsetTicks);

        TrailingStopExitOrder exitOrder = createStandardDescriptor(fill, stopPrice, snap.getLast());
        if (exitOrder == null) return;

        pause();

        ObjectList positions = fetchPositions(fill, controller, logger);
        if (positions == null) return;
        // Only the first position in the list becomes the target of the attach.
        FilledOrder filledOrder = (FilledOrder)positions.first();

        OrderContingency oc = attachContingency(exitOrder, filledOrder, controller, logger);
        if (oc == null) return;

        // The baseline counts are entry 0 of 1 and exit 0 of 1, with sleepCount 0. The final check
        // reuses the same values.
        if (!verifyEntryAndExit(oc, entryFilled, entryTotal, exitFilled, exitTotal, sleepCount, controller, logger)) return;

        pause();
        pause();

        // The contingency's first order must carry the manual flag right after the attach, before
        // any price move.
        order = waitForFirstOrder(oc, controller, logger);
        if (order == null) return;

        if (!verifyManual(order, logger)) return;

        pause();

        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // Five moves of -2 ticks take the market 10 ticks down. The first order is fetched again
        // on each pass, so the flag is read from the contingency's current order.
        for (int i = 0; i < 5; ++i)
        {
            pc.adjustPrices(-2);
            pause();
            pause();
            logger.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
            pause();
            order = waitForFirstOrder(oc, controller, logger);
            if (order == null) return;
            boolean ret;
            // The expected flag depends on ContingencyManager's enabled state at each pass:
            // enabled expects manual, and otherwise automated is expected. A failed check ends the
            // run.
            if (ContingencyManager.getInstance().isEnabled())
            {
                ret = verifyManual(order, logger);
            }
            else
            {
                ret = verifyAutomated(order, logger);
            }
            if (!ret) return;
        }
        // Five moves of +2 ticks bring the market back to its starting level, and no order is
        // checked on this leg.
        for (int i = 0; i < 5; ++i)
        {
            pc.adjustPrices(2);
            pause();
            pause();
            logger.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");

        pause();

        // The expected counts equal those right after the attach, so the round trip must leave the
        // fill counts unchanged.
        if (!verifyEntryAndExit(oc, entryFilled, entryTotal, exitFilled, exitTotal, sleepCount, controller, logger)) return;
        succeed("passed");
        pause();

        // The cancel runs only on the passing path.
        pc.cancelAll();
        pause();
        pause();
    }
}
