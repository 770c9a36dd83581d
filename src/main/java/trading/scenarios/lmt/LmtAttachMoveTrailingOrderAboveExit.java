/*
 * Runs a scripted sell-side limit-order scenario through a contingency controller. It places an
 * entry order of 20 and fills 2 of it, moves its price, and attaches a
 * trailing-stop/profitable-exit pair. It then alternates entry fills, a market round trip, a
 * trailing-stop fill and verifications. The constructor records the step list, and execute carries
 * the steps out in that order, each step working on the order object returned by the one before.
 * Any null or false helper result ends execute before succeed is reached. After the trailing-stop
 * fill of 10, this variant fills 7 more of the entry.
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
 * Scenario LMT-H: same as LMT-F up to the trailing stop fill of 10, then fills
 * 7 more of the entry order and expects 6 unplaced, 2 placed, 8 STOP, entry 12
 * filled and exit 10 filled.
 */
public class LmtAttachMoveTrailingOrderAboveExit extends TrailingStopExitScenario {

    public LmtAttachMoveTrailingOrderAboveExit() {
        // The super call supplies the scenario title, and the addStep labels list the steps in the
        // order execute performs them. The quantities execute checks are its own local constants;
        // it does not read them from these labels.
        super("LMT - H - attach to replaced partial filled order, then fill order, then move market, fill trailing stop > placed, fill order > filled exit");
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
        // This last fill is what sets the variant apart: 7 more of the entry are filled after the
        // trailing stop has taken 10.
        addStep("Fill Order: +7");
        addStep("Verify: Buy 6 unplaced");
        addStep("Verify: Buy 2 placed");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 12 filled");
        addStep("Verify: Exit 10 filled");
    }

    /**
     * execute resolves the contract and takes one price snapshot, then derives every order price
     * from that snapshot. It drives the entry, replace, attach, fills and market moves through the
     * inherited helpers.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fallback symbol applies only when the registry reports no primary contract.
        String symbol = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            symbol = primaryContract.getName();
        }
        // side is fixed to SELL, so every price ternary below takes its second branch. Setting BUY
        // would move each offset to the other side of the book.
        Side side = Side.SELL;
        int totalQty = 20;
        int firstFill = 2;
        int secondFill = 5;
        int thirdFill = 7;
        int trailingFill = 10;
        int entryOffsetTicks = 100;
        int replaceOffsetTicks = 105;
        int trailingOffsetTicks = 170;
        int profitableOffsetTicks = 150;

        // Each verifyN group feeds one verifyEntryAndExit call, and the Exit and ExitOrders values
        // are summed into a single argument. Group 1 therefore passes 0 + 18 = 18.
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

        // Group 4 is checked after the extra entry fill of 7, and its summed exit argument is 2 +
        // 8 = 10.
        int verifyUnplaced4 = 18;
        int verifyPlaced4 = 12;
        int verifyEntry4 = 10;
        int verifyExit4 = 2;
        int verifyStop4 = 6;
        int verifyExitOrders4 = 8;

        // The account, contract and price controller load in this order because the controller
        // needs both the side and the loaded contract. A null at any stage stops the scenario.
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
        // sendPending is called before the snapshot is taken. Every later price comes from this
        // single snapshot, not from the market after it moves.
        prices.sendPending();
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) {
            return;
        }
        // For a sell, the entry sits above the ask. With an ask of 50.00 and a tick size of 0.01,
        // the price is 50.00 + 0.01 × 100 = 51.00.
        double entryPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * entryOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks;
        CVSOrder entry = placeOrder(side, totalQty, contract, entryPrice, controller, logger);
        if (entry == null) {
            return;
        }
        // The first fill of 2 lands before any contingency exists, so the attach later sees an
        // order that is already partly filled.
        CVSOrder partial = fillOrder(entry, firstFill, controller, logger);
        if (partial == null) {
            return;
        }
        // The replace price also uses the original snapshot: 50.00 + 0.01 × 105 = 51.05, which is
        // 5 ticks beyond the entry price.
        double newPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * replaceOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * replaceOffsetTicks;
        // From here on the replaced order, not entry, is the one the contingency attaches to and
        // the next fill targets.
        CVSOrder replaced = replaceOrderPrice(partial, newPrice, controller, logger);
        if (replaced == null) {
            return;
        }
        // For a sell entry, the trailing stop sits above the bid and the profitable exit below it.
        // With a bid of 49.99, they come to 49.99 + 1.70 = 51.69 and 49.99 − 1.50 = 48.49.
        double targetPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() - contract.getTickSize() * trailingOffsetTicks
                : snapshot.getDisplayBid() + contract.getTickSize() * trailingOffsetTicks;
        double profitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * profitableOffsetTicks
                : snapshot.getDisplayBid() - contract.getTickSize() * profitableOffsetTicks;
        // The descriptor also receives the snapshot's last price along with the two exit prices.
        OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(replaced, targetPrice, profitPrice, snapshot.getLast());
        if (descriptor == null) {
            return;
        }
        OrderContingency contingency = attachContingency(descriptor, replaced, controller, logger);
        if (contingency == null) {
            return;
        }
        // The first check runs right after the attach: 18 unplaced, 0 placed, 0 entry, a combined
        // exit of 18, and 18 stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced1, verifyPlaced1, verifyEntry1, verifyExit1 + verifyExitOrders1, verifyStop1, controller, logger)) {
            return;
        }
        // filledEntry is the handle returned by this fill, and the later fill of 7 goes through it
        // rather than through replaced.
        CVSOrder filledEntry = fillOrder(replaced, secondFill, controller, logger);
        if (filledEntry == null) {
            return;
        }
        // The two pauses separate the fill from the verification that depends on it.
        pause();
        pause();
        if (!verifyEntryAndExit(contingency, verifyUnplaced2, verifyPlaced2, verifyEntry2, verifyExit2 + verifyExitOrders2, verifyStop2, controller, logger)) {
            return;
        }
        pause();
        PriceSnapshot current = prices.createSnapshot();
        logger.log("Market: mkt = " + current.getLast() + " start moving:");
        logger.indentIn();
        // Five one-tick moves down followed by five up leave the price where it started. Each move
        // is followed by two pauses and a fresh snapshot, which supplies the logged last price.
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
        // The trailing-stop member is looked up only after the market has stopped moving. Its
        // first order is the one that receives the fill of 10.
        OrderContingency stopMember = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, controller, logger);
        if (stopMember == null) {
            return;
        }
        CVSOrder stopOrder = waitForFirstOrder(stopMember, controller, logger);
        if (stopOrder == null) {
            return;
        }
        // partial serves here only as a null check; its new value is not read afterwards.
        partial = fillOrder(stopOrder, trailingFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        pause();
        // Group 3 expects 18 unplaced, 5 placed, 10 entry, a combined exit of 0 + 8 = 8, and 8
        // stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced3, verifyPlaced3, verifyEntry3, verifyExit3 + verifyExitOrders3, verifyStop3, controller, logger)) {
            return;
        }
        // The entry's fills after the attach now total 5 + 7 = 12, the placed value checked in
        // group 4.
        partial = fillOrder(filledEntry, thirdFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(contingency, verifyUnplaced4, verifyPlaced4, verifyEntry4, verifyExit4 + verifyExitOrders4, verifyStop4, controller, logger)) {
            return;
        }
        // succeed runs before cancelAll, and cancelAll is reached only when every check above has
        // passed.
        succeed("passed");
        prices.cancelAll();
        pause();
        pause();
    }
}
