/*
 * Checks whether exit orders placed by a trailing-stop contingency are flagged manual or
 * automated. A sell of 20 is partly filled by 2 before the stop is attached to the filled order,
 * so the checkpoints expect totals of 18. The first placed exit is checked as manual. After 3 more
 * lots fill, the flag expected depends on ContingencyManager: manual when it reports enabled,
 * automated otherwise. That rule is applied again after each of five 2-tick moves away. The market
 * then returns and the counts are checked once more.
 */
package CVS.position.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency2.ContingencyManager;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TrailingStopExitOrder;

public class ManualOrdersScenario extends TrailingStopTestBase {
    public ManualOrdersScenario() {
        super("LMT - M - Manual/Automatic orders verification");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill Order: +2");
        addStep("Attach: @ASK + 170 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Verify if the order is manual: isManual = true");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Verify if the order is manual, if Allow Interaction is ON: isManual = true");
        addStep("Verify if the order is automated, if Allow Interaction is OFF: isAutomated = true");
        addStep("Move market away: -10 ticks");
        addStep("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
        addStep("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
        addStep("Move market closer: +10 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        String symName = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) symName = contract.getName();

        Side side = Side.SELL;
        int entryQty = 20;
        int entryQty1 = 2;
        int entryQty2 = 3;
        int priceOffset = 100;
        int stopTicks = 170;
        // 20 - 2 = 18, the quantity left when the contingency is attached.
        int verifyTotalWhenPlaced_first = entryQty - entryQty1;
        int verifyOpenEntryWhenPlaced_first = 0;
        int verifyTotalExitWhenPlaced_first = entryQty - entryQty1;
        int verifyOpenExitWhenPlaced_first = 0;
        int verifyTotalWhenPlaced2 = entryQty - entryQty1;
        // entryQty2 = 3 is the size of the second fill made after attaching.
        int verifyOpenEntryWhenPlaced2 = entryQty2;
        int verifyTotalExitWhenPlaced2 = entryQty - entryQty1;
        int verifyOpenExitWhenPlaced2 = 0;

        // Step 1
        if (loadAccount(cc, lg) == null) return;

        // Step 2
        contract = loadContract(symName, cc, lg);
        if (contract == null) return;

        // Step 3
        PricesController pc = loadPricesController(side, contract, cc, lg);
        if (pc == null) return;
        pc.sendPending();
        PriceSnapshot mktData0 = pc.createSnapshot();
        if (mktData0 == null) return;

        // Step 4
        CVSOrder order0 = placeOrder(side, entryQty, contract, side == Side.BUY ? mktData0.getDisplayBid() - contract.getTickSize() * priceOffset : mktData0.getDisplayAsk() + contract.getTickSize() * priceOffset, cc, lg);
        if (order0 == null) return;

        // Step 5
        CVSOrder order1 = fillOrder(order0, entryQty1, cc, lg);
        if (order1 == null) return;

        // Step 6
        TrailingStopExitOrder tso = createStandardDescriptor(order1, side == Side.BUY ? mktData0.getDisplayAsk() - contract.getTickSize() * stopTicks : mktData0.getDisplayBid() + contract.getTickSize() * stopTicks, mktData0.getLast());
        if (tso == null) return;

        // Step 7
        OrderContingency ic2 = attachContingency(tso, order1, cc, lg);
        if (ic2 == null) return;
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced_first, verifyOpenEntryWhenPlaced_first, verifyTotalExitWhenPlaced_first, verifyOpenExitWhenPlaced_first, cc, lg)) return;
        pause();

        // Step 8
        pause();
        CVSOrder placed = waitForFirstOrder(ic2, cc, lg);
        if (placed == null) return;
        // Before the second fill the placed order must be manual, whatever ContingencyManager
        // reports.
        if (!verifyManual(placed, lg)) return;

        // Step 9
        placed = fillOrder(order1, entryQty2, cc, lg);
        if (placed == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced2, verifyOpenEntryWhenPlaced2, verifyTotalExitWhenPlaced2, verifyOpenExitWhenPlaced2, cc, lg)) return;

        // Step 10
        pause();
        placed = waitForFirstOrder(ic2, cc, lg);
        if (placed == null) return;
        boolean result;
        // The expected flag follows ContingencyManager: enabled means manual is required, disabled
        // means automated.
        if (ContingencyManager.getInstance().isEnabled()) {
            result = verifyManual(placed, lg);
        } else {
            result = verifyAutomated(placed, lg);
        }
        if (!result) return;

        // Step 11
        pause();
        lg.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        lg.indentIn();
        // Five -2 steps make the 10-tick move away. After each step the placed order is fetched
        // again and its flag rechecked, so any replacement order must carry the same flag.
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(-2);
            pause();
            pause();
            lg.log("Market moved away 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order replaced - following the market.");
            pause();
            placed = waitForFirstOrder(ic2, cc, lg);
            if (placed == null) return;
            if (ContingencyManager.getInstance().isEnabled()) {
                result = verifyManual(placed, lg);
            } else {
                result = verifyAutomated(placed, lg);
            }
            if (!result) return;
        }

        // Step 12
        for (int i = 0; i < 5; i++) {
            pc.adjustPrices(2);
            pause();
            pause();
            lg.log("Market moved closer 2 ticks. mkt = " + pc.createSnapshot().getLast() + ". Order is waiting.");
        }
        lg.indentOut();
        lg.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");
        pause();

        // Step 13
        pause();
        // Reuses the group 2 values, so after a net zero move the counts must match those seen
        // before the market moved.
        if (!verifyEntryAndExitPlaced(ic2, verifyTotalWhenPlaced2, verifyOpenEntryWhenPlaced2, verifyTotalExitWhenPlaced2, verifyOpenExitWhenPlaced2, cc, lg)) return;

        succeed("passed");

        pause();
        pc.cancelAll();
        pause();
        pause();
        // SUCCESS
    }
}
