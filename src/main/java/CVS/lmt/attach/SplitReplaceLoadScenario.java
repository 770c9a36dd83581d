/*
 * Runs a sell-side bracket scenario that edits one split after saving and reloads with no exit
 * fill. It sells and fills 5 lots, attaches an OCO stop plus a two-split exit to the position,
 * checks the placed quantities and saves the contingency as XML. It then raises split 1 from 3 to
 * 6 lots and loads the saved XML onto the same position. After the load it expects 8 split lots
 * and 5 stop lots working and nothing exited. A null or false result from any step ends execute
 * before succeed.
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
 * POS - G - attach to [position], save, cxlr split qty, load
 *
 * Sells 5 at ASK + 100 ticks, attaches Stop + 2 Splits, saves
 * Replaces Split 1: Buy 3 @BID + 100 -> Buy 6 @BID + 100
 * Loads. Verifies Split = 8, Stop = 5
 *
 */
public class SplitReplaceLoadScenario extends SplitBracketExitScenario
{

    public SplitReplaceLoadScenario()
    {
        super("POS - G - attach to position, save, cxlr split qty, load");
        addStep("Position: Sold 5 @ASK + 100 ticks");
        addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 5 placed (3 + 2)");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Replace split 1: Buy 3 @BID + 100");
        addStep("           with: Buy 6 @BID + 100");
        addStep("Load");
        addStep("Verify: Buy 8 placed");
        addStep("Verify: Buy 9 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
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
        final int ENTRY_TICKS = 100;
        final int SPLIT_1_TICKS = 100;
        final int STOP_TICKS = 120;
        final int SPLIT_2_TICKS = 120;

        final int ACTIVE_ENTRY_QUANTITY_1 = 0;
        final int FILLED_ENTRY_QUNTITY_1 = 5;
        final int ACTIVE_SPLIT_QUANTITY_1 = 5;
        // The stop size is tied to the entry size, so it stays at 5 both before and after the
        // split edit.
        final int ACTIVE_STOP_QUANTITY_1 = ENTRY_QTY;
        final int FILLED_EXIT_QUNTITY_1 = 0;
        final int ACTIVE_ENTRY_QUANTITY_2 = 0;
        final int FILLED_ENTRY_QUNTITY_2 = 5;
        // After load the split total is the edited split 1 plus the untouched split 2: 6 + 2 = 8.
        final int ACTIVE_SPLIT_QUANTITY_2 = 8;
        final int ACTIVE_STOP_QUANTITY_2 = ENTRY_QTY;
        final int FILLED_EXIT_QUNTITY_2 = 0;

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

        // The position list stays open through the load, which reads positions.first() again.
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
        // second the 3-lot they are swapped so split1Order holds the 3-lot.
        if (split1Order.getTotalQty() == SPLIT_2_QTY && split2Order.getTotalQty() == SPLIT_1_QTY)
        {
            // swap them
            split1Order = (CVSOrder) placed.get(1);
            split2Order = (CVSOrder) placed.first();
        }

        placed.release();

        // The save comes before the edit, so the XML holds split 1 at its attached size of 3.
        XmlNode savedContingency = saveContingency(oc, controller, log);
        if (savedContingency == null) return;

        pause();

        // Only split 1 is changed here; split 2 and the stop keep their attached quantities.
        CVSOrder replaced1Order = replaceOrderQty(split1Order, SPLIT_1_QTY_EDIT, controller, log);
        if (replaced1Order == null) return;

        pause();

        // Loads the pre-edit XML onto the same position that the bracket was attached to.
        OrderContingency oc2 = loadContingencyForAccount(savedContingency, (FilledOrder) positions.first(),
            controller, log);
        if (oc2 == null) return;

        // Expected active exit total is 8 + 5 = 13, with entry 5 filled and no exit fill.
        if (!verifyEntryAndExitPlaced(oc2, ACTIVE_ENTRY_QUANTITY_2, FILLED_ENTRY_QUNTITY_2,
            ACTIVE_SPLIT_QUANTITY_2 + ACTIVE_STOP_QUANTITY_2, FILLED_EXIT_QUNTITY_2, controller, log)) return;

        // The position list is released only after its first element has served both the attach
        // and the load.
        positions.release();

        succeed("passed");
    }

}
