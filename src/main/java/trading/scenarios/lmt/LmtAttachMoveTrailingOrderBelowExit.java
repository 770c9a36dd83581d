/*
 * Runs the same sell-side limit scenario as the trailing-stop-placed case through the
 * trailing-stop fill of 10, then fills 3 more of the entry and checks the final counts. The
 * constructor records the step list, and execute performs those steps in order against the
 * controller. Each step works on the order returned by the step before: entry, then replaced, then
 * filledEntry, plus the trailing-stop order fetched from the contingency. Any null or false helper
 * result ends execute before succeed.
 */
package trading.scenarios.lmt;

import CVS.contract.Contract;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;

/**
 * Scenario LMT-G: same as LMT-F up to the trailing stop fill of 10, then fills
 * 3 more of the entry order and expects 8 unplaced, 0 placed, 8 STOP, entry 8
 * filled and exit 10 filled.
 */
public class LmtAttachMoveTrailingOrderBelowExit extends TrailingStopExitScenario {

    public LmtAttachMoveTrailingOrderBelowExit() {
        // The title and addStep labels describe the run, while execute checks its own local
        // constants. The labels follow the same order as the calls in execute.
        super("LMT - G - attach to replaced partial filled order, then fill order, then move market, fill trailing stop > placed, fill order < filled exit");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +5");
        addStep("Verify: Buy 13 unplaced");
        addStep("Verify: Buy 5 placed");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -5 ticks");
        addStep("Move market closer: +5 ticks");
        addStep("Fill Trailing Stop: +10");
        addStep("Verify: Buy 8 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 10 filled");
        // A smaller follow-up fill of 3 is what separates this variant from the one that fills 7.
        addStep("Fill Order: +3");
        addStep("Verify: Buy 8 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 8 filled");
        addStep("Verify: Exit 10 filled");
    }

    /**
     * execute takes one snapshot and derives the entry, replace, trailing-stop and profitable-exit
     * prices from it. It then interleaves fills, a market round trip and four verifications.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This symbol is overridden whenever the registry has a primary contract.
        String symbol = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            symbol = primaryContract.getName();
        }
        // With side fixed to SELL, each price ternary below uses its ask-plus or bid-relative
        // branch.
        Side side = Side.SELL;
        int totalQty = 20;
        int firstFill = 2;
        int secondFill = 5;
        int thirdFill = 3;
        int trailingFill = 10;
        int entryOffsetTicks = 100;
        int replaceOffsetTicks = 105;
        int trailingOffsetTicks = 170;
        int profitableOffsetTicks = 150;

        // Each group supplies one verifyEntryAndExit call, with Exit and ExitOrders summed into a
        // single argument. Group 1 passes 0 + 18 = 18.
        int verifyUnplaced1 = 18;
        int verifyPlaced1 = 0;
        int verifyEntry1 = 0;
        int verifyExit1 = 0;
        int verifyStop1 = 18;
        int verifyExitOrders1 = 18;

        int verifyUnplaced2 = 18;
        int verifyPlaced2 = 5;
        int verifyEntry2 = 0;
        int verifyExit2 = 5;
        int verifyStop2 = 13;
        int verifyExitOrders2 = 18;

        int verifyUnplaced3 = 18;
        int verifyPlaced3 = 5;
        int verifyEntry3 = 10;
        int verifyExit3 = 0;
        int verifyStop3 = 8;
        int verifyExitOrders3 = 8;

        // Group 4 differs from group 3 only in placed, which goes from 5 to 8 after the extra fill
        // of 3. The summed exit argument stays at 0 + 8 = 8.
        int verifyUnplaced4 = 18;
        int verifyPlaced4 = 8;
        int verifyEntry4 = 10;
        int verifyExit4 = 0;
        int verifyStop4 = 8;
        int verifyExitOrders4 = 8;

        // The loads happen in this order because the price controller needs the loaded contract
        // and the side. Any null ends the run.
        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(symbol, controller, logger);
        if (contract == null) {
            return;
        }
        PricesController prices = loadPricesController(side, contract, controller, logger);
        if (prices == null) {
            return;
        }
        prices.sendPending();
        // All later prices derive from this snapshot, so the market moves further down do not
        // change any order price computed here.
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) {
            return;
        }
        // For a sell with an ask of 50.00 and a tick size of 0.01, the entry is 50.00 + 0.01 × 100
        // = 51.00.
        double entryPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * entryOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks;
        CVSOrder entry = placeOrder(side, totalQty, contract, entryPrice, controller, logger);
        if (entry == null) {
            return;
        }
        // The entry is partly filled, by 2, before the replace and before any contingency is
        // attached.
        CVSOrder partial = fillOrder(entry, firstFill, controller, logger);
        if (partial == null) {
            return;
        }
        // The replace price uses the same snapshot: 50.00 + 0.01 × 105 = 51.05.
        double newPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * replaceOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * replaceOffsetTicks;
        CVSOrder replaced = replaceOrderPrice(partial, newPrice, controller, logger);
        if (replaced == null) {
            return;
        }
        // The trailing stop sits above the bid and the profitable exit below it. With a bid of
        // 49.99, they are 51.69 and 48.49.
        double targetPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() - contract.getTickSize() * trailingOffsetTicks
                : snapshot.getDisplayBid() + contract.getTickSize() * trailingOffsetTicks;
        double profitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * profitableOffsetTicks
                : snapshot.getDisplayBid() - contract.getTickSize() * profitableOffsetTicks;
        OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(replaced, targetPrice, profitPrice, snapshot.getLast());
        if (descriptor == null) {
            return;
        }
        // The contingency is attached to the replaced order, not to the original entry handle.
        OrderContingency contingency = attachContingency(descriptor, replaced, controller, logger);
        if (contingency == null) {
            return;
        }
        // The check right after the attach expects 18 unplaced, 0 placed, 0 entry, a combined exit
        // of 18, and 18 stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced1, verifyPlaced1, verifyEntry1, verifyExit1 + verifyExitOrders1, verifyStop1, controller, logger)) {
            return;
        }
        // The returned filledEntry is kept because the final fill of 3 is sent through it.
        CVSOrder filledEntry = fillOrder(replaced, secondFill, controller, logger);
        if (filledEntry == null) {
            return;
        }
        pause();
        pause();
        if (!verifyEntryAndExit(contingency, verifyUnplaced2, verifyPlaced2, verifyEntry2, verifyExit2 + verifyExitOrders2, verifyStop2, controller, logger)) {
            return;
        }
        pause();
        PriceSnapshot current = prices.createSnapshot();
        logger.log("Market: mkt = " + current.getLast() + " start moving:");
        logger.indentIn();
        // Five one-tick moves away followed by five back return the price to its start. Each move
        // is followed by two pauses before the snapshot that supplies the logged last price.
        for (int step = 0; step < 5; step++) {
            prices.adjustPrices(-1);
            pause();
            pause();
            PriceSnapshot updated = prices.createSnapshot();
            logger.log("Market moved away 1 tick. mkt = " + updated.getLast() + ". Order replaced - following the market.");
        }
        for (int step = 0; step < 5; step++) {
            prices.adjustPrices(1);
            pause();
            pause();
            PriceSnapshot updated = prices.createSnapshot();
            logger.log("Market moved closer 1 tick. mkt = " + updated.getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
        pause();
        pause();
        // The trailing-stop member is fetched once the market has stopped moving, and its first
        // order takes the fill of 10.
        OrderContingency stopMember = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, controller, logger);
        if (stopMember == null) {
            return;
        }
        CVSOrder stopOrder = waitForFirstOrder(stopMember, controller, logger);
        if (stopOrder == null) {
            return;
        }
        partial = fillOrder(stopOrder, trailingFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        // Only one pause separates the trailing fill from this check. Group 3 expects 18 unplaced,
        // 5 placed, 10 entry, a combined exit of 8, and 8 stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced3, verifyPlaced3, verifyEntry3, verifyExit3 + verifyExitOrders3, verifyStop3, controller, logger)) {
            return;
        }
        // The entry's fills after the attach now total 5 + 3 = 8, the placed value checked in
        // group 4.
        partial = fillOrder(filledEntry, thirdFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        pause();
        if (!verifyEntryAndExit(contingency, verifyUnplaced4, verifyPlaced4, verifyEntry4, verifyExit4 + verifyExitOrders4, verifyStop4, controller, logger)) {
            return;
        }
        // cancelAll runs only after succeed, so it is reached only when every check has passed.
        succeed("passed");
        prices.cancelAll();
        pause();
        pause();
    }
}
