/*
 * Runs a scripted trailing-stop test. It places a sell limit far above the ask, attaches a
 * trailing-stop exit to it, fills the entry and then shrinks the placed exit order's quantity. It
 * walks the market away and back, then saves the contingency to XML. It then changes the placed
 * order again (quantity raised to 5, a fill of 1, quantity cut to 1) and reloads the saved XML
 * onto the filled entry order. Counts and the final COMPLETE_FILLED status are checked. Every
 * helper result is checked for null or false and the run returns at once, so succeed is reached
 * only when each earlier step passed.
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

public class AttachPartialFillScenario extends TrailingStopTestBase {
    public AttachPartialFillScenario() {
        // The super argument is the scenario's title, and the addStep lines are the readable
        // script shown with it; the execute body below is what actually runs.
        super("LMT - L - attach to order, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load");
        addStep("Order: Sell 3 @ASK + 100 ticks");
        addStep("Attach: Buy 3 STOP @ASK + 120 ticks");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Fill order: +3");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 3 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Replace: Buy 3 STOP @ASK + 120");
        addStep("   with: Buy 2 STOP @ASK + 120");
        addStep("Verify: Buy 2 STOP");
        addStep("Verify: Entry 3 / 3 filled");
        addStep("Verify: Exit 0 / 2 filled");
        addStep("Move market away: -4 ticks");
        addStep("Move market closer: +4 ticks");
        addStep("Save");
        addStep("Replace: Buy 2 STOP @ASK + 120");
        addStep("   with: Buy 5 STOP @ASK + 120");
        addStep("Replace: Buy 4 STOP @ASK + 120");
        addStep("   with: Buy 1 STOP @ASK + 120");
        addStep("Load");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 3 / 3 filled");
        addStep("Verify: Exit 1 / 2 filled");
        addStep("Fill Placed: +1");
        addStep("Verify: Entry 3 / 3 filled");
        addStep("Verify: Exit 2 / 2 filled");
        addStep("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        // Fallback symbol, used only when OrderSlotRegistry has no primary contract.
        String symName = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) symName = contract.getName();

        Side side = Side.SELL;
        int entryQty = 3;
        int exitQty = 1;
        int priceOffset = 100;
        int stopTicks1 = 120;
        int stopQty = 2;
        int stopQty2 = 5;
        int fillQtyFirst = 1;
        int stopQty3 = 1;
        // Each group of four verify values is passed positionally to verifyEntryAndExitPlaced at
        // one checkpoint. Group 3, for example, expects an exit total of stopQty = 2 once the
        // placed order is cut from 3 to 2.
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
        int verifyTotalExitWhenPlaced4 = stopQty3;
        int verifyOpenExitWhenPlaced4 = fillQtyFirst;
        int verifyTotalWhenPlaced5 = entryQty;
        int verifyOpenEntryWhenPlaced5 = entryQty;
        int verifyTotalExitWhenPlaced5 = 0;
        // Evaluates to 1 + 1 = 2, matching "Exit 2 / 2 filled" in the script.
        int verifyOpenExitWhenPlaced5 = exitQty + 1;


        if (loadAccount(cc, lg) == null) return;

        contract = loadContract(symName, cc, lg);
        if (contract == null) return;

        PricesController pc = loadPricesController(side, contract, cc, lg);
        if (pc == null) return;
        // Pending prices are sent before the snapshot. mktData0 then stays the reference for every
        // price computed below, so later adjustPrices calls never shift them.
        pc.sendPending();
        PriceSnapshot mktData0 = pc.createSnapshot();
        if (mktData0 == null) return;

        // For SELL the entry is ask + 100 ticks. With ask 50.00 and tick 0.01, that is 51.00, far
        // from the market so it does not trade on its own.
        CVSOrder order0 = placeOrder(side, entryQty, contract, side == Side.BUY ? mktData0.getDisplayBid() - contract.getTickSize() * priceOffset : mktData0.getDisplayAsk() + contract.getTickSize() * priceOffset, cc, lg);
        if (order0 == null) return;

        // For SELL the stop is bid + 120 ticks; with bid 49.99 and tick 0.01 that is 51.19. The
        // last price is passed as the descriptor's third argument.
        TrailingStopExitOrder tso = createStandardDescriptor(order0, side == Side.BUY ? mktData0.getDisplayAsk() - contract.getTickSize() * stopTicks1 : mktData0.getDisplayBid() + contract.getTickSize() * stopTicks1, mktData0.getLast());
        if (tso == null) return;
        pause();

        OrderContingency ic2 = attachContingency(tso, order0, cc, lg);
        if (ic2 == null) return;
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced_first, verifyOpenEntryWhenPlaced_first, verifyTotalExitWhenPlaced_first, verifyOpenExitWhenPlaced_first, cc, lg)) return;

        // Fills all 3 entry lots. order1 is kept because the saved contingency is later reloaded
        // onto it.
        CVSOrder order1 = fillOrder(order0, entryQty, cc, lg);
        if (order1 == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced2, verifyOpenEntryWhenPlaced2, verifyTotalExitWhenPlaced2, verifyOpenExitWhenPlaced2, cc, lg)) return;

        // The exit order the contingency placed is fetched so its quantity can be replaced
        // directly.
        CVSOrder placed = waitForFirstOrder(ic2, cc, lg);
        if (placed == null) return;

        if (replaceOrderQty(placed, stopQty, cc, lg) == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced3, verifyOpenEntryWhenPlaced3, verifyTotalExitWhenPlaced3, verifyOpenExitWhenPlaced3, cc, lg)) return;
        lg.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        lg.indentIn();
        // Two steps of -2 make the 4-tick move away. Each step gets two pauses so the contingency
        // can react before the price is logged.
        for (int i = 0; i < 2; i++) {
            pc.adjustPrices(-2);
            pause();
            pause();
            lg.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        // Two +2 steps undo the move, leaving a net change of zero.
        for (int i = 0; i < 2; i++) {
            pc.adjustPrices(2);
            pause();
            pause();
            lg.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        lg.indentOut();
        lg.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");
        pause();

        // The log text says the order is replaced while following the market, so the handle is
        // fetched again rather than reusing the earlier one.
        CVSOrder placed2 = waitForFirstOrder(ic2, cc, lg);
        if (placed2 == null) return;

        // node holds the state at this point; later edits to the placed order happen after it and
        // are not part of the XML.
        XmlNode node = saveContingency(ic2, cc, lg);
        if (node == null) return;
        pause();

        // Each replace or fill returns a new order handle, and the next call must use it, which is
        // why placed and placed2 alternate.
        placed = replaceOrderQty(placed2, stopQty2, cc, lg);
        if (placed == null) return;
        pause();

        placed2 = fillOrder(placed, fillQtyFirst, cc, lg);
        if (placed2 == null) return;
        pause();

        placed = replaceOrderQty(placed2, stopQty3, cc, lg);
        if (placed == null) return;
        pause();

        // The saved XML is restored against the filled entry order1, not against the changed exit
        // order.
        OrderContingency ic3 = loadContingencyForOrder(node, order1, cc, lg);
        if (ic3 == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(ic3, verifyTotalWhenPlaced4, verifyOpenEntryWhenPlaced4, verifyTotalExitWhenPlaced4, verifyOpenExitWhenPlaced4, cc, lg)) return;

        placed2 = waitForFirstOrder(ic3, cc, lg);
        if (placed2 == null) return;

        // Fills the one remaining lot, exitQty = 1, of the reloaded contingency's placed order.
        placed = fillOrder(placed2, exitQty, cc, lg);
        if (placed == null) return;
        pause();

        if (!verifyEntryAndExitPlaced(ic3, verifyTotalWhenPlaced5, verifyOpenEntryWhenPlaced5, verifyTotalExitWhenPlaced5, verifyOpenExitWhenPlaced5, cc, lg)) return;
        if (!verifyStatus(ic3, OrderState2.COMPLETE_FILLED, cc, lg)) return;

        succeed("passed");
        pause();
        // Cleanup runs only after success; an early return leaves orders as they were.
        pc.cancelAll();
        pause();
        pause();
    }
}
