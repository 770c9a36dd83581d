/*
 * Checks that loading a saved exit contingency picks up changes made to its working order while
 * that order was outside the saved state. The run sells and fully fills 3 lots, attaches a stop
 * exit 120 ticks above the bid, and shrinks the working exit to 2 lots. It then moves the market 4
 * ticks and back and saves. Next it raises the order to 5 lots, fills 1 and replaces the fill down
 * to 1 lot, and only then loads. After the load, it fills the last lot and expects
 * COMPLETE_FILLED. Any null or false helper result makes execute return at once.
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

public class PositionPartialFillScenario extends TrailingStopTestBase
{
    public PositionPartialFillScenario()
    {
        super("POS - E - attach to position, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load");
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
        addStep("   with: Buy 5 STOP @ASK + 120");
        addStep("Replace: Buy 5 STOP @ASK + 120");
        addStep("   with: Buy 1 STOP @ASK + 120");
        addStep("Load");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 1 / 2 filled");
        addStep("Fill Placed: +1");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 2 / 2 filled");
        addStep("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) contractName = primary.getName();

        Side orderSide = Side.SELL;
        // All 3 lots of orderQty are filled at once below. fillQty 1 is the single fill applied to
        // the working exit after the save.
        int orderQty = 3;
        int fillQty = 1;
        int orderOffsetTicks = 100;
        int stopOffsetTicks = 120;

        // The replacement sizes in order are 2 before the save, then 5 and 1 after it.
        // fillPlacedQty is the final fill after the load.
        int newOrderQty = 2;
        int anotherOrderQty = 5;
        int newNewOrderQty = 1;
        int fillPlacedQty = 1;

        // Each tuple is entry filled, entry total, exit working and exit filled for one
        // checkpoint. Exit working plus exit filled goes 3, then 2, then 2, then 2 across the four
        // checks.
        int entryFilled = 0, entryTotal = 3, exitWorking = 3, exitFilled = 0;

        int entryFilled2 = 0, entryTotal2 = 3, exitWorking2 = 2, exitFilled2 = 0;
        int entryFilled3 = 0, entryTotal3 = 3, exitWorking3 = 1, exitFilled3 = 1;

        int entryFilled4 = 0, entryTotal4 = 3, exitWorking4 = 0, exitFilled4 = 2;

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

        // Filling the full 3 lots makes the position Sold 3 before the attach.
        CVSOrder fill = fillOrder(order, orderQty, controller, logger);
        if (fill == null) return;

        // For this SELL with bid 49.99 and tick 0.01, the stop is 49.99 + 1.20 = 51.19.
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

        // The contingency's first order is the working exit that the next call resizes from 3 lots
        // to 2.
        order = waitForFirstOrder(oc, controller, logger);
        if (order == null) return;

        // order is reassigned to the replacement result, so later steps act on the resized order.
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

        // The order is fetched again after the moves, so the post-save replace acts on the
        // contingency's current first order.
        order = waitForFirstOrder(oc, controller, logger);
        if (order == null) return;

        // The saved state holds exit 2 working and 0 filled. The three changes that follow are
        // made before the load.
        XmlNode xml = saveContingency(oc, controller, logger);
        if (xml == null) return;

        pause();

        // The size goes from 2 to 5, then 1 lot is filled, and then the result is replaced down to
        // 1 lot.
        order = replaceOrderQty(order, anotherOrderQty, controller, logger);
        if (order == null) return;

        pause();

        fill = fillOrder(order, fillQty, controller, logger);
        if (fill == null) return;

        pause();

        // This replace acts on the object returned by fillOrder, not on order.
        order = replaceOrderQty(fill, newNewOrderQty, controller, logger);
        if (order == null) return;

        pause();

        // The load is tied to filledOrder, the position record from before the attach, and oc now
        // refers to the loaded contingency.
        oc = loadContingencyForOrder(xml, filledOrder, controller, logger);
        if (oc == null) return;

        pause();

        // The load must reflect the fill made after the save: exit 1 working and 1 filled out of
        // 2.
        if (!verifyEntryAndExitPlaced(oc, entryFilled3, entryTotal3, exitWorking3, exitFilled3, controller, logger)) return;

        order = waitForFirstOrder(oc, controller, logger);
        if (order == null) return;

        // Filling the last working lot should leave exit 0 working and 2 filled.
        fill = fillOrder(order, fillPlacedQty, controller, logger);
        if (fill == null) return;

        pause();

        if (!verifyEntryAndExitPlaced(oc, entryFilled4, entryTotal4, exitWorking4, exitFilled4, controller, logger)) return;

        // Beyond the counts, the loaded contingency's state must be COMPLETE_FILLED.
        if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, controller, logger)) return;

        succeed("passed");
        pause();

        // The cancel is reached only on the passing path.
        pc.cancelAll();
        pause();
        pause();
    }
}
