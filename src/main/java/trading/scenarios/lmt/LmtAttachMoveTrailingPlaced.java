/*
 * Runs a sell-side limit scenario that attaches a trailing-stop/profitable-exit pair to a partly
 * filled, replaced entry order. It then fills the entry by 5, moves the market down 5 ticks and
 * back, and fills the first trailing-stop order by 10. The constructor lists the steps, and
 * execute performs them in that order. Three verifyEntryAndExit calls check the contingency after
 * the attach, after the entry fill and after the stop fill. A null or false result at any step
 * returns before succeed.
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
 * Scenario LMT-F: places a sell order of 20, fills 2, replaces it and attaches
 * a trailing stop / profitable exit pair, fills 5 more of the entry, moves the
 * market away and back by 5 ticks, then fills the trailing stop with 10 and
 * expects 8 unplaced, 0 placed, 8 STOP, entry 5 filled and exit 10 filled.
 */
public class LmtAttachMoveTrailingPlaced extends TrailingStopExitScenario {

    public LmtAttachMoveTrailingPlaced() {
        // The addStep labels name the steps; the numbers execute actually checks are its local
        // verify constants.
        super("LMT - F - attach to replaced partial filled order, then fill order, then move market, fill trailing stop > placed");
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
    }

    /**
     * execute computes every order price from one snapshot, then drives the orders through the
     * inherited helpers. Each helper result is checked before the next step.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fallback symbol is replaced by the registry's primary contract whenever one is
        // present.
        String symbol = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            symbol = primaryContract.getName();
        }
        // SELL selects the second branch of every price ternary below.
        Side side = Side.SELL;
        int totalQty = 20;
        int firstFill = 2;
        int secondFill = 5;
        int trailingFill = 10;
        int entryOffsetTicks = 100;
        int replaceOffsetTicks = 105;
        int trailingOffsetTicks = 170;
        int profitableOffsetTicks = 150;

        // Each group feeds one verifyEntryAndExit call, with Exit and ExitOrders summed. Group 1
        // passes 0 + 18 = 18, and group 3 passes 0 + 8 = 8.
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

        // The account, contract and price controller load in dependency order, since the
        // controller needs the contract. Any null ends the scenario.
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
        // This one snapshot fixes every price used below, even after the market is moved later.
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) {
            return;
        }
        // For a sell with an ask of 50.00 and a tick size of 0.01, the entry is 51.00.
        double entryPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * entryOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks;
        CVSOrder entry = placeOrder(side, totalQty, contract, entryPrice, controller, logger);
        if (entry == null) {
            return;
        }
        // Filling 2 before the attach means the contingency starts from a partly filled order.
        CVSOrder partial = fillOrder(entry, firstFill, controller, logger);
        if (partial == null) {
            return;
        }
        // The replace price is taken from the original snapshot: 50.00 + 0.01 × 105 = 51.05.
        double newPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * replaceOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * replaceOffsetTicks;
        CVSOrder replaced = replaceOrderPrice(partial, newPrice, controller, logger);
        if (replaced == null) {
            return;
        }
        // With a bid of 49.99, the trailing stop is 49.99 + 0.01 × 170 = 51.69 and the profitable
        // exit is 49.99 − 0.01 × 150 = 48.49.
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
        // The contingency is attached to replaced, and replaced is also the order the next fill
        // targets.
        OrderContingency contingency = attachContingency(descriptor, replaced, controller, logger);
        if (contingency == null) {
            return;
        }
        // Right after the attach, the expected values are 18 unplaced, 0 placed, 0 entry, a
        // combined exit of 18, and 18 stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced1, verifyPlaced1, verifyEntry1, verifyExit1 + verifyExitOrders1, verifyStop1, controller, logger)) {
            return;
        }
        // Here the returned order is not needed later, so it goes into partial purely for the null
        // check.
        partial = fillOrder(replaced, secondFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        pause();
        // Group 2 expects 18 unplaced, 5 placed (the fill just made), 0 entry, a combined exit of
        // 5 + 18 = 23, and 13 stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced2, verifyPlaced2, verifyEntry2, verifyExit2 + verifyExitOrders2, verifyStop2, controller, logger)) {
            return;
        }
        pause();
        PriceSnapshot current = prices.createSnapshot();
        logger.log("Market: mkt = " + current.getLast() + " start moving:");
        logger.indentIn();
        // The price moves five single ticks down and then five up, ending where it began. Each
        // move is followed by two pauses and a fresh snapshot for the log.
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
        // This variant has a single pause after the market stops, before the trailing-stop member
        // is fetched.
        pause();
        OrderContingency stopMember = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, controller, logger);
        if (stopMember == null) {
            return;
        }
        // The first order of the trailing-stop member is the one that receives the fill of 10.
        CVSOrder stopOrder = waitForFirstOrder(stopMember, controller, logger);
        if (stopOrder == null) {
            return;
        }
        partial = fillOrder(stopOrder, trailingFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        pause();
        // The final check expects 18 unplaced, 5 placed, 10 entry, a combined exit of 8, and 8
        // stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced3, verifyPlaced3, verifyEntry3, verifyExit3 + verifyExitOrders3, verifyStop3, controller, logger)) {
            return;
        }
        // cancelAll is reached only after every check has passed and succeed has been called.
        succeed("passed");
        prices.cancelAll();
        pause();
        pause();
    }
}
