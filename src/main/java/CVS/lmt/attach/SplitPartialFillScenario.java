/*
 * Runs a sell-side bracket scenario through the shared controller and log. It sells and fills 5
 * lots, attaches an OCO stop plus a two-split exit to the resulting position, checks the placed
 * quantities and saves the contingency as XML. After the save it raises split 1's quantity, partly
 * fills it and lowers it again. It then loads the saved XML onto the same position and checks the
 * reloaded quantities. Every step is checked as soon as it returns, and a null or false result
 * ends execute before succeed is reached.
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
 * POS - E - attach to order, save, cxlr split qty, partial fill split, cxlr split qty, load
 *
 * Sells 5 at ASK + 100 ticks, attaches Stop + 2 Splits, saves
 * Replaces Split 1: Buy 3 @BID + 100 -> Buy 6 @BID + 100
 * Partial Fills Split 1: +2
 * Replaces Split 1: Buy 4 @BID + 100 -> Buy 2 @BID + 100
 * Loads. Verifies Split = 4, Stop = 3, Entry = 5, Exit = 2 (first split only)
 *
 */
public class SplitPartialFillScenario extends SplitBracketExitScenario
{

    public SplitPartialFillScenario()
    {
        super("POS - E - attach to order, save, cxlr split qty, partial fill split, cxlr split qty, load");
        addStep("Position: Sold 5 @ASK + 100 ticks");
        addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 5 placed (3 + 2)");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Replace split 1: Buy 3 @BID + 100");
        addStep("           with: Buy 6 @BID + 100");
        addStep("Partial fill split 1: +2");
        addStep("Replace split 1: Buy 4 @BID + 100");
        addStep("           with: Buy 2 @BID + 100");
        addStep("Load");
        addStep("Verify: Buy 4 placed");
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
        final int SPLIT_1_QTY_EDIT = 6;
        final int SPLIT_1_QTY_EDIT_FILL = 2;
        final int SPLIT_1_QTY_EDIT_2 = 2;
        final int ENTRY_TICKS = 100;
        final int SPLIT_1_TICKS = 100;
        final int STOP_TICKS = 120;
        final int SPLIT_2_TICKS = 120;

        // Expected values for the first check, right after attach: all 5 entry lots filled, 3 + 2
        // = 5 split lots and 5 stop lots working, nothing exited.
        final int ACTIVE_ENTRY_QUANTITY_1 = 0;
        final int FILLED_ENTRY_QUNTITY_1 = 5;
        final int ACTIVE_SPLIT_QUANTITY_1 = 5;
        final int ACTIVE_STOP_QUANTITY_1 = 5;
        final int FILLED_EXIT_QUNTITY_1 = 0;
        final int ACTIVE_ENTRY_QUANTITY_2 = 0;
        final int FILLED_ENTRY_QUNTITY_2 = 5;
        final int ACTIVE_SPLIT_QUANTITY_2 = 4;
        // After the load the stop should cover only what the split fill has not closed: 5 - 2 = 3
        // working stop lots, with the 2 split lots counted as filled exit.
        final int ACTIVE_STOP_QUANTITY_2 = ENTRY_QTY - SPLIT_1_QTY_EDIT_FILL;
        final int FILLED_EXIT_QUNTITY_2 = SPLIT_1_QTY_EDIT_FILL;

        if (loadAccount(controller, log) == null) return;

        Contract contract2 = loadContract(contractName, controller, log);
        if (contract2 == null) return;

        PriceSnapshot ps = loadRange(SIDE, contract2, controller, log);
        if (ps == null) return;

        // For a sell the entry price is ask plus 100 ticks; for example, ask 50.00 with tick 0.01
        // gives 50.00 + 1.00 = 51.00.
        CVSOrder entryOrder = placeOrder(SIDE, ENTRY_QTY, contract2,
            SIDE == Side.BUY ?
            ps.getBid() - (contract2.getTickSize() * ENTRY_TICKS) :
            ps.getAsk() + (contract2.getTickSize() * ENTRY_TICKS),
            controller, log);
        if (entryOrder == null) return;

        // The order returned here, not entryOrder, is what fetchPositions receives below.
        CVSOrder placedEntry = fillOrder(entryOrder, ENTRY_QTY, controller, log);
        if (placedEntry == null) return;

        pause();

        // For a sell the three prices come from the bid: bid + 120 ticks, bid - 100 ticks and bid
        // - 120 ticks; with bid 49.99 and tick 0.01 that is 51.19, 48.99 and 48.79.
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

        // The bracket is attached to the first position in the list, and that same first element
        // is read again for the load.
        OrderContingency oc = attachContingency(sod, (FilledOrder) positions.first(),
            controller, log);
        if (oc == null) return;

        pause();

        // The exit argument adds split and stop working quantities, so the expected total here is
        // 5 + 5 = 10.
        if (!verifyEntryAndExitPlaced(oc, ACTIVE_ENTRY_QUANTITY_1, FILLED_ENTRY_QUNTITY_1,
            ACTIVE_SPLIT_QUANTITY_1 + ACTIVE_STOP_QUANTITY_1, FILLED_EXIT_QUNTITY_1, controller, log)) return;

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
        // second the 3-lot they are swapped so split1Order holds the 3-lot, and any other pair of
        // quantities keeps the list order.
        if (split1Order.getTotalQty() == SPLIT_2_QTY && split2Order.getTotalQty() == SPLIT_1_QTY)
        {
            // swap them
            split1Order = (CVSOrder) placed.get(1);
            split2Order = (CVSOrder) placed.first();
        }

        // Released only after both split references are taken, since nothing below reads this list
        // again.
        placed.release();

        // The save comes before every edit, so the XML holds the state as it was right after
        // attach.
        XmlNode savedContingency = saveContingency(oc, controller, log);
        if (savedContingency == null) return;

        pause();

        CVSOrder replaced1Order = replaceOrderQty(split1Order, SPLIT_1_QTY_EDIT, controller, log);
        if (replaced1Order == null) return;

        pause();

        // The fill acts on the order returned by the replace, so it hits the 6-lot version of
        // split 1.
        CVSOrder filled1Order = fillOrder(replaced1Order, SPLIT_1_QTY_EDIT_FILL, controller, log);
        if (filled1Order == null) return;

        pause();

        // The second replace takes the partly filled order as input: with 2 of 6 lots filled, the
        // quantity is set to 2.
        replaced1Order = replaceOrderQty(filled1Order, SPLIT_1_QTY_EDIT_2, controller, log);
        if (replaced1Order == null) return;

        pause();

        // Loads the XML saved before the edits onto the same position, so the check below compares
        // the saved definition with orders changed after the save.
        OrderContingency oc2 = loadContingencyForAccount(savedContingency, (FilledOrder) positions.first(),
            controller, log);
        if (oc2 == null) return;

        // Expected active exit total is 4 + 3 = 7, with 2 exit lots filled.
        if (!verifyEntryAndExitPlaced(oc2, ACTIVE_ENTRY_QUANTITY_2, FILLED_ENTRY_QUNTITY_2,
            ACTIVE_SPLIT_QUANTITY_2 + ACTIVE_STOP_QUANTITY_2, FILLED_EXIT_QUNTITY_2, controller, log)) return;

        succeed("passed");
    }

}
