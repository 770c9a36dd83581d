/*
 * Runs a sell-side bracket scenario that ends with both split exits filled. It sells and fills 5
 * lots, attaches an OCO stop plus a two-split exit to the position, checks the placed quantities
 * and saves the contingency as XML. It then lowers the quantity of both splits and the stop, moves
 * each of their prices, fills both splits and loads the saved XML onto the same position. The last
 * checks expect no working exit lots, 3 filled exit lots and a COMPLETE_FILLED status. Each
 * replace or fill acts on the order returned by the previous step on that order, and a null or
 * false result ends execute before succeed.
 */
package CVS.lmt.attach;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.xml.XmlNode;

/**
 * POS - D - attach to order, save, replace the stop and split's qty and price, then fill splits, load
 *
 * Sells 5 at ASK + 100 ticks, attaches Stop + 2 Splits, saves
 * Replaces Split 1: Buy 3 @BID + 100 -> Buy 2 @BID + 100
 * Replaces Split 2: Buy 2 @ASK + 120 -> Buy 1 @ASK + 120
 * Replaces Stop:    Buy 5 @ASK + 120 STOP -> Buy 3 @ASK + 120 STOP
 * Replaces Split 1: Buy 2 @BID + 100 -> Buy 2 @BID + 95
 * Replaces Split 2: Buy 1 @BID + 120 -> Buy 1 @BID + 115
 * Replaces Stop:    Buy 3 @ASK + 120 STOP -> Buy 3 @ASK + 115 STOP
 * Fills Split 1: +2, Fills Split 2: +1
 * Loads. Verifies the quantities and that the status is COMPLETE_FILLED
 *
 */
public class SplitReplaceFillScenario extends SplitBracketExitScenario
{

    public SplitReplaceFillScenario()
    {
        // The title and step texts are descriptive only; the checks in execute use the constants
        // declared there.
        super("POS - D - attach to order, save, replace the stop and split's qty and price, then fill splits, load");
        addStep("Position: Sold 5 @ASK + 100 ticks");
        addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 5 placed (3 + 2)");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Replace split 1: Buy 3 @BID + 100");
        addStep("           with: Buy 2 @BID + 100");
        addStep("Replace split 2: Buy 2 @ASK + 120");
        addStep("           with: Buy 1 @ASK + 120");
        addStep("Replace: Buy 5 @ASK + 120 STOP");
        addStep("   with: Buy 3 @ASK + 120 STOP");
        addStep("Replace split 1: Buy 2 @BID + 100");
        addStep("           with: Buy 2 @BID + 95");
        addStep("Replace split 2: Buy 1 @BID + 120");
        addStep("           with: Buy 1 @BID + 115");
        addStep("Replace: Buy 3 @ASK + 120 STOP");
        addStep("   with: Buy 3 @ASK + 115 STOP");
        addStep("Fill split 1: +2");
        addStep("Fill split 2: +1");
        addStep("Load");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 0 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 5 filled");
        addStep("Status: COMPLETE_FILLED");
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
        final int SPLIT_1_QTY_EDIT = 2;
        final int SPLIT_2_QTY_EDIT = 1;
        final int STOP_QTY_EDIT = 3;
        final int ENTRY_TICKS = 100;
        final int SPLIT_1_TICKS = 100;
        final int SPLIT_2_TICKS = 120;
        final int STOP_TICKS = 120;
        // Price edits are measured in ticks from the snapshot taken at the start, not from a fresh
        // quote: split 1 moves from 100 to 95 ticks and split 2 from 120 to 115 ticks.
        final int SPLIT_1_TICKS_EDIT = 95;
        final int SPLIT_2_TICKS_EDIT = 115;
        // The fill sizes equal the edited split sizes (2 and 1), so each split is filled in full.
        final int SPLIT_1_FILL_QTY = 2;
        final int SPLIT_2_FILL_QTY = 1;

        final int ACTIVE_ENTRY_QUANTITY_1 = 0;
        final int FILLED_ENTRY_QUNTITY_1 = 5;
        final int ACTIVE_SPLIT_QUANTITY_1 = 5;
        final int ACTIVE_STOP_QUANTITY_1 = 5;
        final int FILLED_EXIT_QUNTITY_1 = 0;
        // Expected after load: no working split or stop lots, and 2 + 1 = 3 filled exit lots from
        // the two split fills.
        final int ACTIVE_ENTRY_QUANTITY_2 = 0;
        final int FILLED_ENTRY_QUNTITY_2 = 5;
        final int ACTIVE_SPLIT_QUANTITY_2 = 0;
        final int ACTIVE_STOP_QUANTITY_2 = 0;
        final int FILLED_EXIT_QUNTITY_2 = 3;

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

        // For a sell the descriptor prices are bid + 120 ticks (from STOP_TICKS here), bid - 100
        // ticks and bid - 120 ticks, in that argument order.
        OcoSplitBracketExit sod = createStandardDescriptor(entryOrder,
            SIDE == Side.BUY ?
            ps.getAsk() - (contract2.getTickSize() * STOP_TICKS) :
            ps.getBid() + (contract2.getTickSize() * STOP_TICKS),
            SIDE == Side.BUY ?
            ps.getAsk() + (contract2.getTickSize() * SPLIT_1_TICKS) :
            ps.getBid() - (contract2.getTickSize() * SPLIT_1_TICKS),
            SIDE == Side.BUY ?
            ps.getAsk() + (contract2.getTickSize() * SPLIT_2_TICKS) :
            ps.getBid() - (contract2.getTickSize() * SPLIT_2_TICKS));

        if (sod == null) return;

        pause();

        ObjectList positions = fetchPositions(placedEntry, controller, log);
        if (positions == null) return;

        OrderContingency oc = attachContingency(sod, (FilledOrder) positions.first(),
            controller, log);
        if (oc == null) return;

        pause();

        // Expected exit total right after attach is 5 split + 5 stop = 10 active lots.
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

        // Quantity edits run first, in this order: split 1 from 3 to 2, split 2 from 2 to 1, then
        // the stop from 5 to 3.
        CVSOrder replaced1Order = replaceOrderQty(split1Order, SPLIT_1_QTY_EDIT, controller, log);
        if (replaced1Order == null) return;

        pause();

        CVSOrder replaced2Order = replaceOrderQty(split2Order, SPLIT_2_QTY_EDIT, controller, log);
        if (replaced2Order == null) return;

        pause();

        CVSOrder replacedStopOrder = replaceOrderQty(stopOrder, STOP_QTY_EDIT, controller, log);
        if (replacedStopOrder == null) return;

        pause();

        // The price edit works on the quantity-replaced order: bid - 95 ticks, for example 49.99 -
        // 0.95 = 49.04 with tick 0.01.
        CVSOrder replaced1Order2 = replaceOrderPrice(replaced1Order,
            SIDE == Side.BUY ? ps.getAsk() + (contract2.getTickSize() * SPLIT_1_TICKS_EDIT) :
            ps.getBid() - (contract2.getTickSize() * SPLIT_1_TICKS_EDIT), controller, log);
        if (replaced1Order2 == null) return;

        pause();

        CVSOrder replaced2Order2 = replaceOrderPrice(replaced2Order,
            SIDE == Side.BUY ? ps.getAsk() + (contract2.getTickSize() * SPLIT_2_TICKS_EDIT) :
            ps.getBid() - (contract2.getTickSize() * SPLIT_2_TICKS_EDIT), controller, log);
        if (replaced2Order2 == null) return;
        
        pause();

        // The stop's new price reuses SPLIT_2_TICKS_EDIT, so for a sell it lands at bid + 115
        // ticks.
        CVSOrder replacedStopOrder2 = replaceOrderPrice(replacedStopOrder,
            SIDE == Side.BUY ? ps.getAsk() - (contract2.getTickSize() * SPLIT_2_TICKS_EDIT) :
            ps.getBid() + (contract2.getTickSize() * SPLIT_2_TICKS_EDIT), controller, log);
        if (replacedStopOrder2 == null) return;

        pause();

        // The fills use the orders returned by the price replaces; filling 2 of 2 and 1 of 1
        // leaves no working split quantity.
        CVSOrder filledSplit1Order2 = fillOrder(replaced1Order2, SPLIT_1_FILL_QTY, controller, log);
        if (filledSplit1Order2 == null) return;

        pause();

        CVSOrder filledSplit2Order2 = fillOrder(replaced2Order2, SPLIT_2_FILL_QTY, controller, log);
        if (filledSplit2Order2 == null) return;

        pause();

        // Loads the XML saved before all edits onto the same position.
        OrderContingency oc2 = loadContingencyForAccount(savedContingency, (FilledOrder) positions.first(),
            controller, log);
        if (oc2 == null) return;

        // Expected active exit total is 0 + 0 = 0, with 3 exit lots filled.
        if (!verifyEntryAndExitPlaced(oc2, ACTIVE_ENTRY_QUANTITY_2, FILLED_ENTRY_QUNTITY_2,
            ACTIVE_SPLIT_QUANTITY_2 + ACTIVE_STOP_QUANTITY_2, FILLED_EXIT_QUNTITY_2, controller, log)) return;

        // The status check is reached only after the quantity check passes.
        if (!verifyStatus(oc2, OrderState2.COMPLETE_FILLED, controller, log)) return;

        succeed("passed");
    }

}
