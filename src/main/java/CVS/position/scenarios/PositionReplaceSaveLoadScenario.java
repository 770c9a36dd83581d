/*
 * Checks that an exit contingency saved to XML and loaded after its working order was resized,
 * repriced and filled reports the fill and a completed state. The run sells and fully fills 3
 * lots, attaches a stop exit 120 ticks above the bid, and shrinks it to 2 lots. It then moves the
 * market 4 ticks and back and saves. Next it cuts the order to 1 lot, moves its price to 115 ticks
 * above the ask and fills that lot. Because the fill lands before the load, the loaded contingency
 * must already show no working exit and a COMPLETE_FILLED status. Any null or false helper result
 * makes execute return at once.
 */
package CVS.position.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.xml.XmlNode;

public class PositionReplaceSaveLoadScenario extends TrailingStopTestBase
{
    public PositionReplaceSaveLoadScenario()
    {
        super("POS - D - attach to position, save, replace the placed order's qty and price, then fill placed, load");
        addStep("Position: Sold 3 @ASK + 100 ticks");
        addStep("Attach: Buy 3 STOP @ASK + 120 ticks");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Replace: Buy 3 STOP @ASK + 120");
        addStep("   with: Buy 2 STOP @ASK + 120");
        addStep("Verify: Buy 2 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 2 filled");
        addStep("Move market away: -4 ticks");
        addStep("Move market closer: +4 ticks");
        addStep("Save");
        addStep("Replace: Buy 2 STOP @ASK + 120");
        addStep("   with: Buy 1 STOP @ASK + 120");
        addStep("Replace: Buy 1 STOP @ASK + 120");
        addStep("   with: Buy 1 STOP @ASK + 115");
        addStep("Fill Placed: +1");
        addStep("Load");
        addStep("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) contractName = primary.getName();

        Side orderSide = Side.SELL;
        // All 3 lots of orderQty are filled below. fillQty 1 is used only for the fill after the
        // save.
        int orderQty = 3;
        int orderOffsetTicks = 100;
        int stopOffsetTicks = 120;

        // After the save, the exit goes from 2 lots to 1, and its price moves to 115 ticks from
        // the ask.
        int newOrderQty = 2;
        int newNewOrderQty = 1;
        int newStopOffsetTicks = 115;
        int fillQty = 1;

        // Each tuple is entry filled, entry total, exit working and exit filled. Exit working plus
        // exit filled goes 3, then 2, then 1 across the three checks.
        int entryFilled = 0, entryTotal = 3, exitWorking = 3, exitFilled = 0;

        int entryFilled2 = 0, entryTotal2 = 3, exitWorking2 = 2, exitFilled2 = 0;
        int entryFilled3 = 0, entryTotal3 = 3, exitWorking3 = 0, exitFilled3 = 1;

        if (loadAccount(controller, logger) == null) return;
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;

        PricesController pc = loadPricesController(orderSide, contract, controller, logger);
        if (pc == null) return;

        pc.sendPending();
        PriceSnapshot snap = pc.createSnapshot();
        if (snap == null) return;

        double orderPrice = (orderSide == Side.BUY)
                ? snap.getDisplayBid() - (contract.getTickSize() * orderOffsetTicks)
                : snap.getDisplayAsk() + (contract.getTickSize() * orderOffsetTicks);

        CVSOrder order = placeOrder(orderSide, orderQty, contract, orderPrice, controller, logger);
        if (order == null) return;

        // Filling all 3 lots makes the position Sold 3 before the attach.
        CVSOrder fill = fillOrder(order, orderQty, controller, logger);
        if (fill == null) return;

        // For this SELL with bid 49.99 and tick 0.01, the stop is 49.99 + 0.01 × 120 = 51.19.
        double stopPrice = (orderSide == Side.BUY)
                ? snap.getDisplayAsk() - (contract.getTickSize() * stopOffsetTicks)
                : snap.getDisplayBid() + (contract.getTickSize() * stopOffsetTicks);

        TrailingStopExitOrder exitOrder = createStandardDescriptor(fill, stopPrice, snap.getLast());
        if (exitOrder == null) return;

        pause();

        ObjectList positions = fetchPositions(fill, controller, logger);
        if (positions == null) return;
        // Only the first position is used as the attach target.
        FilledOrder filledOrder = (FilledOrder)positions.first();

        OrderContingency oc = attachContingency(exitOrder, filledOrder, controller, logger);
        if (oc == null) return;

        if (!verifyEntryAndExitPlaced(oc, entryFilled, entryTotal, exitWorking, exitFilled, controller, logger)) return;

        // The first order is the working exit that the next call resizes from 3 lots to 2.
        order = waitForFirstOrder(oc, controller, logger);
        if (order == null) return;

        order = replaceOrderQty(order, newOrderQty, controller, logger);
        if (order == null) return;

        pause();

        if (!verifyEntryAndExitPlaced(oc, entryFilled2, entryTotal2, exitWorking2, exitFilled2, controller, logger)) return;

        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // Two moves of -2 ticks and two of +2 ticks make a 4-tick round trip.
        for (int i = 0; i < 2; ++i)
        {
            pc.adjustPrices(-2);
            pause();
            pause();
            logger.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        for (int i = 0; i < 2; ++i)
        {
            pc.adjustPrices(2);
            pause();
            pause();
            logger.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");

        pause();

        // The order is fetched again after the moves, so the changes after the save apply to the
        // contingency's current first order.
        order = waitForFirstOrder(oc, controller, logger);
        if (order == null) return;

        // The saved state has exit 2 working and 0 filled.
        XmlNode xml = saveContingency(oc, controller, logger);
        if (xml == null) return;

        pause();

        // The resize to 1 lot comes before the price replace, and each replace acts on the order
        // returned by the call before it.
        order = replaceOrderQty(order, newNewOrderQty, controller, logger);
        if (order == null) return;

        pause();

        // stopPrice2 comes from the original snapshot, not from current prices, and uses the ask
        // for a SELL: ask 50.00 with tick 0.01 gives 51.15, while the first stop was bid + 120
        // ticks.
        double stopPrice2 = (orderSide == Side.BUY)
                ? snap.getDisplayBid() - (contract.getTickSize() * newStopOffsetTicks)
                : snap.getDisplayAsk() + (contract.getTickSize() * newStopOffsetTicks);

        order = replaceOrderPrice(order, stopPrice2, controller, logger);
        if (order == null) return;

        pause();

        // Filling the single remaining lot leaves no exit quantity working before the load.
        fill = fillOrder(order, fillQty, controller, logger);
        if (fill == null) return;

        pause();

        // The load is tied to filledOrder, the position record from before the attach, and oc now
        // refers to the loaded contingency.
        oc = loadContingencyForOrder(xml, filledOrder, controller, logger);
        if (oc == null) return;

        pause();
        pause();

        // The loaded contingency must show exit 0 working and 1 filled, with entry still 0 of 3.
        if (!verifyEntryAndExitPlaced(oc, entryFilled3, entryTotal3, exitWorking3, exitFilled3, controller, logger)) return;

        // The state must also be COMPLETE_FILLED, with no further fill made after the load.
        if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, controller, logger)) return;

        succeed("passed");
        pause();

        // The cancel runs only on the passing path.
        pc.cancelAll();
        pause();
        pause();
    }
}
