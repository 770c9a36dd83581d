/*
 * Follows the same attach, fill, shrink, market-walk and save sequence as the partial-fill case.
 * After saving, it cuts the placed exit order to 1, moves its price to 115 ticks from the original
 * snapshot and fills it fully. Only after that does it reload the saved XML onto the filled entry
 * order. The final checkpoint expects no exit quantity left open beyond the one filled lot and a
 * COMPLETE_FILLED status. A null or false from any helper ends the run before succeed.
 */
package CVS.position.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderState2;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.xml.XmlNode;

public class AttachReplaceFillScenario extends TrailingStopTestBase {
    public AttachReplaceFillScenario() {
        super("LMT - K - attach to order, save, replace the placed order's qty and price, then fill placed, load");
        addStep("Order: Sell 3 @ASK + 100 ticks");
        addStep("Attach: Buy 3 STOP @ASK + 120 ticks");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Fill order: +3");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 3 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Fill Order: +3");
        addStep("Replace: Buy 3 STOP @ASK + 120");
        addStep("   with: Buy 2 STOP @ASK + 120");
        addStep("Verify: Buy 2 STOP");
        addStep("Verify: Entry 3 / 3 filled");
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
    protected void execute(ContingencyController cc, TestLogger lg) {
        String symName = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) symName = contract.getName();

        Side side = Side.SELL;
        int entryQty = 3;
        int priceOffset = 100;
        int stopTicks1 = 120;
        int stopQty = 2;
        // The replacement price is 5 ticks nearer than the attach price. For SELL with ask 50.00
        // and tick 0.01, that is 51.15 instead of 51.20.
        int stopPriceTicks = 115;
        int fillQtyFirst = 1;
        int verifyTotalWhenPlaced_first = entryQty;
        int verifyOpenEntryWhenPlaced_first = 0;
        int verifyTotalExitWhenPlaced_first = entryQty;
        int verifyOpenExitWhenPlaced_first = 0;
        int verifyTotalWhenPlaced2 = entryQty;
        int verifyOpenEntryWhenPlaced2 = entryQty;
        int verifyTotalExitWhenPlaced2 = entryQty;
        int verifyOpenExitWhenPlaced2 = 0;
        int verifyTotalWhenPlaced3 = entryQty;
        int verifyOpenEntryWhenPlaced3 = entryQty;
        int verifyTotalExitWhenPlaced3 = stopQty;
        int verifyOpenExitWhenPlaced3 = 0;
        int verifyTotalWhenPlaced4 = entryQty;
        int verifyOpenEntryWhenPlaced4 = entryQty;
        // After reload the exit total is expected to be 0, with fillQtyFirst = 1 given as the last
        // value.
        int verifyTotalExitWhenPlaced4 = 0;
        int verifyOpenExitWhenPlaced4 = fillQtyFirst;

        if (loadAccount(cc, lg) == null) return;

        contract = loadContract(symName, cc, lg);
        if (contract == null) return;

        PricesController pc = loadPricesController(side, contract, cc, lg);
        if (pc == null) return;
        pc.sendPending();
        PriceSnapshot mktData0 = pc.createSnapshot();
        if (mktData0 == null) return;

        CVSOrder order0 = placeOrder(side, entryQty, contract, side == Side.BUY ? mktData0.getDisplayBid() - contract.getTickSize() * priceOffset : mktData0.getDisplayAsk() + contract.getTickSize() * priceOffset, cc, lg);
        if (order0 == null) return;

        // For SELL both the attach stop here and the later price replace use ask + ticks from
        // mktData0, so the two prices differ only by the tick count.
        TrailingStopExitOrder tso = createStandardDescriptor(order0, side == Side.BUY ? mktData0.getDisplayBid() - contract.getTickSize() * stopTicks1 : mktData0.getDisplayAsk() + contract.getTickSize() * stopTicks1, mktData0.getLast());
        if (tso == null) return;
        pause();

        OrderContingency ic2 = attachContingency(tso, order0, cc, lg);
        if (ic2 == null) return;
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced_first, verifyOpenEntryWhenPlaced_first, verifyTotalExitWhenPlaced_first, verifyOpenExitWhenPlaced_first, cc, lg)) return;

        CVSOrder order1 = fillOrder(order0, entryQty, cc, lg);
        if (order1 == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced2, verifyOpenEntryWhenPlaced2, verifyTotalExitWhenPlaced2, verifyOpenExitWhenPlaced2, cc, lg)) return;

        CVSOrder placed = waitForFirstOrder(ic2, cc, lg);
        if (placed == null) return;

        // Cuts the placed exit order from 3 to 2, checked as an exit total of stopQty in group 3.
        if (replaceOrderQty(placed, stopQty, cc, lg) == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced3, verifyOpenEntryWhenPlaced3, verifyTotalExitWhenPlaced3, verifyOpenExitWhenPlaced3, cc, lg)) return;
        lg.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        lg.indentIn();
        for (int i = 0; i < 2; i++) {
            pc.adjustPrices(-2);
            pause();
            pause();
            lg.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        for (int i = 0; i < 2; i++) {
            pc.adjustPrices(2);
            pause();
            pause();
            lg.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        lg.indentOut();
        lg.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");
        pause();

        // The order may have been replaced while following the market, so a fresh handle is taken
        // before saving.
        CVSOrder placed2 = waitForFirstOrder(ic2, cc, lg);
        if (placed2 == null) return;

        XmlNode node = saveContingency(ic2, cc, lg);
        if (node == null) return;
        pause();

        // Quantity 1 is a literal here. It is the single lot later filled by fillQtyFirst.
        placed = replaceOrderQty(placed2, 1, cc, lg);
        if (placed == null) return;
        pause();

        // The price replace acts on the handle returned by the quantity replace, so the two edits
        // run in sequence on one order.
        CVSOrder placed3 = replaceOrderPrice(placed, side == Side.BUY ? mktData0.getDisplayBid() - contract.getTickSize() * stopPriceTicks : mktData0.getDisplayAsk() + contract.getTickSize() * stopPriceTicks, cc, lg);
        if (placed3 == null) return;
        pause();
        CVSOrder filled = fillOrder(placed3, fillQtyFirst, cc, lg);
        if (filled == null) return;
        pause();

        // Reloads the state saved before the replace and fill onto order1. The checks that follow
        // show how the loaded contingency accounts for the already-filled exit.
        OrderContingency ic3 = loadContingencyForOrder(node, order1, cc, lg);
        if (ic3 == null) return;
        pause();

        // A second pause gives the loaded contingency more time before its counts are read.
        pause();
        if (!verifyEntryAndExitPlaced(ic3, verifyTotalWhenPlaced4, verifyOpenEntryWhenPlaced4, verifyTotalExitWhenPlaced4, verifyOpenExitWhenPlaced4, cc, lg)) return;
        if (!verifyStatus(ic3, OrderState2.COMPLETE_FILLED, cc, lg)) return;

        succeed("passed");
        pause();
        pc.cancelAll();
        pause();
        pause();
    }
}
