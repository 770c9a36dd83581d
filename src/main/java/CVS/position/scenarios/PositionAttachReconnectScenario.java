/*
 * Checks that a trailing-stop exit contingency attached to a filled position keeps its entry and
 * exit counts through a market round trip and then a disconnect and reconnect. The run sells one
 * contract 100 ticks above the ask, fills it, builds an exit descriptor with a stop 170 ticks
 * above the bid and attaches it to the first returned position. The same contingency object is
 * checked both before and after the reconnect. Any null or false helper result makes execute
 * return at once.
 */
package CVS.position.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.order.algo.TrailingStopExitOrder;

public class PositionAttachReconnectScenario extends TrailingStopTestBase
{
    public PositionAttachReconnectScenario()
    {
        super("POS - B - attach to a position, then move market, disconnect, reconnect");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: @ASK + 170 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -10 ticks");
        addStep("Move market closer: +10 ticks");
        addStep("Disconnect");
        addStep("Reconnect");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        // The primary contract's name replaces the fixed default only when one is registered.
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
        PriceSnapshot snap = pc.createSnapshot();
        if (snap == null) return;

        // For a SELL with ask 80.05 and tick 0.05, the entry is 80.05 + 0.05 × 100 = 85.05.
        double orderPrice = (orderSide == Side.BUY)
                ? snap.getDisplayBid() - (contract.getTickSize() * orderOffsetTicks)
                : snap.getDisplayAsk() + (contract.getTickSize() * orderOffsetTicks);

        CVSOrder order = placeOrder(orderSide, orderQty, contract, orderPrice, controller, logger);
        if (order == null) return;

        CVSOrder fill = fillOrder(order, fillQty, controller, logger);
        if (fill == null) return;

        // The stop uses the bid from the same snapshot: 80.00 + 0.05 × 170 = 88.50 for this SELL.
        double stopPrice = (orderSide == Side.BUY)
                ? snap.getDisplayAsk() - (contract.getTickSize() * stopOffsetTicks)
                : snap.getDisplayBid() + (contract.getTickSize() * stopOffsetTicks);

        TrailingStopExitOrder exitOrder = createStandardDescriptor(fill, stopPrice, snap.getLast());
        if (exitOrder == null) return;

        pause();

        ObjectList positions = fetchPositions(fill, controller, logger);
        if (positions == null) return;
        // Only the first position is used for the attach.
        FilledOrder filledOrder = (FilledOrder)positions.first();

        OrderContingency oc = attachContingency(exitOrder, filledOrder, controller, logger);
        if (oc == null) return;

        // The baseline counts are entry 0 of 1 and exit 0 of 1, with sleepCount 0. The check after
        // the reconnect expects exactly these values.
        if (!verifyEntryAndExit(oc, entryFilled, entryTotal, exitFilled, exitTotal, sleepCount, controller, logger)) return;

        pause();

        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // There are ten 2-tick moves: five down (-10 ticks), then five up (+10 ticks). Two pauses
        // follow each move, and the market ends at its starting level.
        for (int i = 0; i < 5; ++i)
        {
            pc.adjustPrices(-2);
            pause();
            pause();
            logger.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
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

        // A false result from either disconnect or reconnect ends the run. One pause separates the
        // two calls.
        if (!disconnect(controller, logger)) return;
        pause();
        if (!reconnect(controller, logger)) return;

        // Two pauses separate the reconnect from the final check.
        pause();
        pause();

        // The check runs on the oc held since the attach, so the same contingency object must
        // report unchanged counts after the connection cycle.
        if (!verifyEntryAndExit(oc, entryFilled, entryTotal, exitFilled, exitTotal, sleepCount, controller, logger)) return;
        succeed("passed");
        pause();

        // The cancel is reached only on the passing path.
        pc.cancelAll();
        pause();
        pause();
    }
}
