/*
 * Checks that a trailing-stop exit contingency attached to a filled position can be saved to XML
 * and loaded back with the same entry and exit counts. The run sells one contract 100 ticks above
 * the ask, fills it, attaches an exit with a stop 170 ticks above the bid to the first position,
 * and moves the market 10 ticks down and back. It then saves the contingency, loads it against the
 * fill, and checks the loaded copy. Any null or false helper result makes execute return at once.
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
import CVS.xml.XmlNode;

public class PositionAttachSaveLoadScenario extends TrailingStopTestBase
{
    public PositionAttachSaveLoadScenario()
    {
        super("POS - C - attach to a position, then move market, save, load");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: @ASK + 170 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -10 ticks");
        addStep("Move market closer: +10 ticks");
        addStep("Save");
        addStep("Load");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger)
    {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        // The name falls back to the fixed default when no primary contract is registered.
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

        // For this SELL with ask 50.00 and tick 0.01, the entry is 50.00 + 1.00 = 51.00.
        double orderPrice = (orderSide == Side.BUY)
                ? snap.getDisplayBid() - (contract.getTickSize() * orderOffsetTicks)
                : snap.getDisplayAsk() + (contract.getTickSize() * orderOffsetTicks);

        CVSOrder order = placeOrder(orderSide, orderQty, contract, orderPrice, controller, logger);
        if (order == null) return;

        CVSOrder fill = fillOrder(order, fillQty, controller, logger);
        if (fill == null) return;

        // The stop comes from the same snapshot's bid: 49.99 + 0.01 × 170 = 51.69.
        double stopPrice = (orderSide == Side.BUY)
                ? snap.getDisplayAsk() - (contract.getTickSize() * stopOffsetTicks)
                : snap.getDisplayBid() + (contract.getTickSize() * stopOffsetTicks);

        TrailingStopExitOrder exitOrder = createStandardDescriptor(fill, stopPrice, snap.getLast());
        if (exitOrder == null) return;

        pause();

        ObjectList positions = fetchPositions(fill, controller, logger);
        if (positions == null) return;
        // The first listed position is the one the contingency attaches to.
        FilledOrder filledOrder = (FilledOrder)positions.first();

        OrderContingency oc = attachContingency(exitOrder, filledOrder, controller, logger);
        if (oc == null) return;

        // The baseline counts are entry 0 of 1 and exit 0 of 1, with sleepCount 0, and they are
        // reused after the load.
        if (!verifyEntryAndExit(oc, entryFilled, entryTotal, exitFilled, exitTotal, sleepCount, controller, logger)) return;

        pause();

        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // Five down moves and five up moves of 2 ticks each leave the market at its starting level
        // before the save.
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

        // The save runs only after the market is back at its starting level. The returned XmlNode
        // is the only input to the load below.
        XmlNode xml = saveContingency(oc, controller, logger);
        if (xml == null) return;

        pause();

        // oc now refers to the loaded contingency, which is tied to the CVSOrder from fillOrder
        // rather than to the position record. Every later check runs on this object.
        oc = loadContingencyForOrder(xml, fill, controller, logger);
        if (oc == null) return;

        pause();
        pause();

        // The loaded contingency must show the same counts as before the save.
        if (!verifyEntryAndExit(oc, entryFilled, entryTotal, exitFilled, exitTotal, sleepCount, controller, logger)) return;
        succeed("passed");
        pause();

        // The cancel runs only on the passing path.
        pc.cancelAll();
        pause();
        pause();
    }
}
