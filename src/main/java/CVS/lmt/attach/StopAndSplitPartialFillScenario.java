/*
 * Runs a sell-side bracket scenario that partly fills both a split and the stop between quantity
 * edits. It sells and fills 5 lots, attaches an OCO stop plus a two-split exit to the position,
 * checks the placed quantities and saves the contingency as XML. It then raises split 1 to 6 and
 * the stop to 9, fills 1 split lot and 2 stop lots, lowers split 1 to 4 and the stop to 6, and
 * loads the saved XML onto the same position. The final check expects 4 split and 5 stop lots
 * working with 3 exit lots filled. Each replace and fill takes the order returned by the previous
 * step on that order, and a null or false result ends execute before succeed.
 */
package CVS.lmt.attach;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.xml.XmlNode;

/**
 * POS - F - attach to [position], save, cxlr split/stop qty, partial fill split/stop, cxlr split/stop qty, load
 *
 * Sells 5 at ASK + 100 ticks, attaches Stop + 2 Splits, saves
 * Replaces Split 1: Buy 3 @BID + 100 -> Buy 6 @BID + 100
 * Replaces Stop:    Buy 5 @ASK + 120 STOP -> Buy 9 @ASK + 120 STOP
 * Fills Split 1:    +1
 * Fills Stop:       +2
 * Replaces Split 1: Buy 5 @BID + 100 -> Buy 4 @BID + 100
 * Replaces Stop:    Buy 7 @ASK + 120 STOP -> Buy 6 @ASK + 120 STOP
 * Loads. Verifies Split = 4, Stop = 5, Entry = 5, Exit = 3
 *
 */
public class StopAndSplitPartialFillScenario extends SplitBracketExitScenario
{

    public StopAndSplitPartialFillScenario()
    {
        super("POS - F - attach to position, save, cxlr split/stop qty, partial fill split/stop, cxlr split/stop qty, load");
        addStep("Position: Sold 5 @ASK + 100 ticks");
        addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 5 placed (3 + 2)");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Replace split 1: Buy 3 @BID + 100");
        addStep("           with: Buy 6 @BID + 100");
        addStep("Replace: Buy 5 @ASK + 120 STOP");
        addStep("   with: Buy 9 @ASK + 120 STOP");
        addStep("Partial fill split 1: +1");
        addStep("Partial fill stop:    +2");
        addStep("Replace split 1: Buy 5 @BID + 100");
        addStep("           with: Buy 4 @BID + 100");
        addStep("Replace: Buy 7 @ASK + 120 STOP");
        addStep("   with: Buy 6 @ASK + 120 STOP");
        addStep("Load");
        addStep("Verify: Buy 5 placed");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log)
    {
        // The name ECL1- is used only when the registry has no primary contract.
        String contractName = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) contractName = contract.getName();

        // SIDE is fixed to SELL, so every SIDE == Side.BUY ternary below takes its second branch.
        final Side SIDE = Side.SELL;
        final int ENTRY_QTY = 5;
        final int SPLIT_1_QTY = 3;
        final int SPLIT_2_QTY = 2;
        // The first edits raise the unfilled orders, split 1 from 3 to 6 and the stop from 5 to 9.
        // The second edits, made after the fills, set split 1 to 4 and the stop to 6.
        final int SPLIT_1_QTY_EDIT_UNFILLED = 6;
        final int STOP_QTY_EDIT_UNFILLED = 9;
        final int SPLIT_1_QTY_EDIT2 = 4;
        final int STOP_QTY_EDIT2 = 6;
        final int ENTRY_TICKS = 100;
        final int SPLIT_1_TICKS = 100;
        final int STOP_TICKS = 120;
        final int SPLIT_2_TICKS = 120;
        final int SPLIT_1_QTY_FILL = 1;
        final int STOP_QTY_FILL = 2;

        final int ACTIVE_ENTRY_QUANTITY_1 = 0;
        final int FILLED_ENTRY_QUANTITY_1 = 5;
        final int ACTIVE_SPLIT_QUANTITY_1 = 5;
        final int ACTIVE_STOP_QUANTITY_1 = 5;
        final int FILLED_EXIT_QUANTITY_1 = 0;
        final int ACTIVE_ENTRY_QUANTITY_2 = 0;
        final int FILLED_ENTRY_QUANTITY_2 = 5;
        // Expected after load: split active equals the second split 1 edit (4), stop 5, and filled
        // exit 1 + 2 = 3 from the split and stop fills.
        final int ACTIVE_SPLIT_QUANTITY_2 = SPLIT_1_QTY_EDIT2;
        final int ACTIVE_STOP_QUANTITY_2 = 5;
        final int FILLED_EXIT_QUANTITY_2 = 3;

        if (loadAccount(controller, log) == null) return;

        Contract contract2 = loadContract(contractName, controller, log);
        if (contract2 == null) return;

        PriceSnapshot ps = loadRange(SIDE, contract2, controller, log);
        if (ps == null) return;

        // For a sell the entry price is ask plus 100 ticks; for example, ask 50.00 with tick 0.01
        // gives 51.00.
        CVSOrder entryOrder = placeOrder(SIDE, ENTRY_QTY, contract2,
            SIDE == Side.BUY ?
            ps.getBid() - (contract2.getTickSize() * ENTRY_TICKS) :
            ps.getAsk() + (contract2.getTickSize() * ENTRY_TICKS),
            controller, log);
        if (entryOrder == null) return;

        CVSOrder placedEntry = fillOrder(entryOrder, ENTRY_QTY, controller, log);
        if (placedEntry == null) return;

        pause();

        // For a sell the three prices are bid + 120 ticks, bid - 100 ticks and bid - 120 ticks.
        OcoSplitBracketExit sod = createStandardDescriptor(entryOrder,
            SIDE == Side.BUY ?
            ps.getAsk() - (contract2.getTickSize() * SPLIT_2_TICKS) :
            ps.getBid() + (contract2.getTickSize() * SPLIT_2_TICKS),
            SIDE == Side.BUY ?
            ps.getAsk() + (contract2.getTickSize() * SPLIT_1_TICKS) :
            ps.getBid() - (contract2.getTickSize() * SPLIT_1_TICKS),
            SIDE == Side.BUY ?
            ps.getAsk() + (contract2.getTickSize() * STOP_TICKS) :
            ps.getBid() - (contract2.getTickSize() * STOP_TICKS));

        if (sod == null) return;

        pause();

        ObjectList positions = fetchPositions(placedEntry, controller, log);
        if (positions == null) return;

        // The first FilledOrder is taken out before the list is released, and that reference is
        // used for both the attach and the load.
        FilledOrder position = (FilledOrder) positions.first();
        positions.release();

        OrderContingency oc = attachContingency(sod, position,
            controller, log);
        if (oc == null) return;

        pause();

        // Expected exit total right after attach is 5 split + 5 stop = 10 active lots.
        if (!verifyEntryAndExitPlaced(oc, ACTIVE_ENTRY_QUANTITY_1, FILLED_ENTRY_QUANTITY_1,
            ACTIVE_SPLIT_QUANTITY_1 + ACTIVE_STOP_QUANTITY_1, FILLED_EXIT_QUANTITY_1, controller, log)) return;

        // get exit orderContingencies
        OrderContingency stopContingency = fetchMember(oc, OrderType.STOP_LOSS_EXIT, controller, log);
        if (stopContingency == null) return;

        // get the placed exit order
        CVSOrder stopOrder = waitForFirstOrder(stopContingency, controller, log);
        if (stopOrder == null) return;

        OrderContingency splitContingency = fetchMember(oc, OrderType.SPLIT_PROFITABLE_EXIT, controller, log);
        if (splitContingency == null) return;

        ObjectList placed = waitForPlacedOrders(splitContingency, controller, log);
        if (placed == null) return;

        CVSOrder split1Order = (CVSOrder) placed.first();
        CVSOrder split2Order = (CVSOrder) placed.get(1);
        // The two split orders can come back in either order; when the first is the 2-lot and the
        // second the 3-lot they are swapped so split1Order holds the 3-lot.
        if (split1Order.getTotalQty() == SPLIT_2_QTY && split2Order.getTotalQty() == SPLIT_1_QTY)
        {
            // swap them
            split1Order = (CVSOrder) placed.get(1);
            split2Order = (CVSOrder) placed.first();
        }

        placed.release();

        // The save comes before every edit and fill, so the XML holds the state as it was right
        // after attach.
        XmlNode savedContingency = saveContingency(oc, controller, log);
        if (savedContingency == null) return;

        pause();

        // Both replaces come before any exit fill, so each edit acts on an order with nothing
        // filled.
        CVSOrder replaced1Order = replaceOrderQty(split1Order, SPLIT_1_QTY_EDIT_UNFILLED, controller, log);
        if (replaced1Order == null) return;

        pause();

        CVSOrder replacedStopOrder = replaceOrderQty(stopOrder, STOP_QTY_EDIT_UNFILLED, controller, log);
        if (replacedStopOrder == null) return;

        pause();

        // The fills act on the replaced orders: 1 of 6 split lots, then 2 of 9 stop lots.
        CVSOrder filled1Order = fillOrder(replaced1Order, SPLIT_1_QTY_FILL, controller, log);
        if (filled1Order == null) return;

        pause();

        CVSOrder filledStopOrder = fillOrder(replacedStopOrder, STOP_QTY_FILL, controller, log);
        if (filledStopOrder == null) return;

        pause();

        // The second edits take the partly filled orders as input: split 1, with 1 lot filled,
        // goes to 4, and the stop, with 2 lots filled, goes to 6.
        replaced1Order = replaceOrderQty(filled1Order, SPLIT_1_QTY_EDIT2, controller, log);
        if (replaced1Order == null) return;

        pause();

        replacedStopOrder = replaceOrderQty(filledStopOrder, STOP_QTY_EDIT2, controller, log);
        if (replacedStopOrder == null) return;

        pause();

        // Loads the pre-edit XML onto the same position reference used for the attach.
        OrderContingency oc2 = loadContingencyForAccount(savedContingency, position,
            controller, log);
        if (oc2 == null) return;

        // Expected active exit total is 4 + 5 = 9, with 3 exit lots filled.
        if (!verifyEntryAndExitPlaced(oc2, ACTIVE_ENTRY_QUANTITY_2, FILLED_ENTRY_QUANTITY_2,
            ACTIVE_SPLIT_QUANTITY_2 + ACTIVE_STOP_QUANTITY_2, FILLED_EXIT_QUANTITY_2, controller, log)) return;

        succeed("passed");
    }

}
