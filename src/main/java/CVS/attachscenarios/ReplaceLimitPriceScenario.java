/*
 * Runs a BUY-side OCO bracket scenario that fills the entry in full, replaces the profitable
 * exit's price, and then fills that exit one lot at a time until it is complete. Count checks
 * follow the full entry fill, the price replacement, the second lot and the third lot. A price
 * change alone is expected to leave every count unchanged. Before each lot is filled, the profit
 * child's current order is fetched again through waitForFirstOrder rather than reusing an earlier
 * handle. The final expected status is COMPLETE_FILLED, and any null or false helper result
 * returns before succeed.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * Replace limit price scenario: replace the profitable exit price, then fill it in parts.
 * Test ID: [LMT - W]
 */
public class ReplaceLimitPriceScenario extends OcoBracketScenario {

    public ReplaceLimitPriceScenario() {
        super("LMT - W - attach to order, replace limit's price, partial fill limit then complete fill limit");

        appendLog("Order: Buy 3 @BID + 100 ticks");
        appendLog("Attach: OCO Stop Loss @ASK + 120 ticks / Profitable Exit @ASK - 100 ticks");
        appendLog("Verify: Sell 3 unplaced");
        appendLog("Verify: Sell 0 placed");
        appendLog("Verify: Sell 3 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill order: +3");
        appendLog("Verify: Sell 0 unplaced");
        appendLog("Verify: Sell 3 placed");
        appendLog("Verify: Sell 3 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Replace: Sell 3 @BID + 100");
        appendLog("   with: Sell 3 @BID + 95");
        appendLog("Verify: Sell 0 unplaced");
        appendLog("Verify: Sell 3 placed");
        appendLog("Verify: Sell 3 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Partial fill profitable: +1");
        appendLog("Partial fill profitable: +1");
        appendLog("Verify: Sell 0 unplaced");
        appendLog("Verify: Sell 1 placed");
        appendLog("Verify: Sell 1 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill profitable: +1");
        appendLog("Verify: Sell 0 unplaced");
        appendLog("Verify: Sell 0 placed");
        appendLog("Verify: Sell 1 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 1 filled");
        appendLog("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only when the registry has no primary contract.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }
        // profitReplace is the new profit offset in ticks, 5 fewer than profitOffset, and
        // partialQty is the size of each of the three profit fills.
        Side side = Side.BUY;
        int qty = 3;
        int entryOffset = 100;
        int profitOffset = 100;
        int stopOffset = 120;
        int profitReplace = 95;
        int partialQty = 1;
        // Checkpoints 2 and 3 are identical (3 + 3 = 6 placed plus stop) because only the price
        // changes between them; checkpoint 4 passes 1 + 1 = 2 and checkpoint 5 passes 0.
        int verifyEntryQty1 = 3;
        int verifyEntryFilled1 = 0;
        int verifyUnplaced1 = 3;
        int verifyPlaced1 = 0;
        int verifyStop1 = 3;
        int verifyExitFilled1 = 0;
        int verifyEntryQty2 = 3;
        int verifyEntryFilled2 = 3;
        int verifyUnplaced2 = 0;
        int verifyPlaced2 = 3;
        int verifyStop2 = 3;
        int verifyExitFilled2 = 0;
        int verifyEntryQty3 = 3;
        int verifyEntryFilled3 = 3;
        int verifyUnplaced3 = 0;
        int verifyPlaced3 = 3;
        int verifyStop3 = 3;
        int verifyExitFilled3 = 0;
        int verifyEntryQty4 = 3;
        int verifyEntryFilled4 = 3;
        int verifyUnplaced4 = 0;
        int verifyPlaced4 = 1;
        int verifyStop4 = 1;
        int verifyExitFilled4 = 2;
        int verifyEntryQty5 = 3;
        int verifyEntryFilled5 = 3;
        int verifyUnplaced5 = 0;
        int verifyPlaced5 = 0;
        int verifyStop5 = 0;
        int verifyExitFilled5 = 3;

        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) {
            return;
        }
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) {
            return;
        }
        // For BUY the entry goes below the bid: a bid of 80.00 with a tick of 0.01 gives 80.00 -
        // 100 * 0.01 = 79.00.
        double entryPrice = (side == Side.BUY)
                ? prices.getDisplayBid() - (entryOffset * contract.getTickSize())
                : prices.getDisplayAsk() + (entryOffset * contract.getTickSize());
        CVSOrder order = placeOrder(side, qty, contract, entryPrice, controller, logger);
        if (order == null) {
            return;
        }
        // An ask of 80.01 gives a stop at 80.01 - 120 * 0.01 = 78.81 and a profit target at 80.01
        // + 100 * 0.01 = 81.01.
        double stopPrice = (side == Side.BUY)
                ? prices.getDisplayAsk() - (stopOffset * contract.getTickSize())
                : prices.getDisplayBid() + (stopOffset * contract.getTickSize());
        double profitPrice = (side == Side.BUY)
                ? prices.getDisplayAsk() + (profitOffset * contract.getTickSize())
                : prices.getDisplayBid() - (profitOffset * contract.getTickSize());
        OcoStopLossOrProfitableExit contingency = createStopDescriptor(order, stopPrice, profitPrice);
        if (contingency == null) {
            return;
        }
        pause();
        OrderContingency attached = attachContingency(contingency, order, controller, logger);
        if (attached == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty1, verifyEntryFilled1, verifyExitFilled1, verifyPlaced1 + verifyStop1, verifyUnplaced1, controller, logger)) {
            return;
        }
        // Fills all 3 entry lots, after which all 3 exit lots are expected placed.
        CVSOrder filled = fillOrder(order, qty, controller, logger);
        if (filled == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty2, verifyEntryFilled2, verifyExitFilled2, verifyPlaced2 + verifyStop2, verifyUnplaced2, controller, logger)) {
            return;
        }
        OrderContingency profitChild = fetchMember(attached, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitChild == null) {
            return;
        }
        CVSOrder profitOrder = waitForFirstOrder(profitChild, controller, logger);
        if (profitOrder == null) {
            return;
        }
        // The new price keeps the same base as the original profit price but uses the smaller
        // offset: an ask of 80.01 gives 80.01 + 95 * 0.01 = 80.96 instead of 81.01. The returned
        // handle is only null-checked.
        CVSOrder replaced = replaceOrderPrice(profitOrder, (side == Side.BUY)
                ? prices.getDisplayAsk() + (profitReplace * contract.getTickSize())
                : prices.getDisplayBid() - (profitReplace * contract.getTickSize()), controller, logger);
        if (replaced == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty3, verifyEntryFilled3, verifyExitFilled3, verifyPlaced3 + verifyStop3, verifyUnplaced3, controller, logger)) {
            return;
        }

        // Each fill acts on the order the profit child holds when it is fetched, not on the
        // replaced handle or on the previous fill's result.
        CVSOrder partialProfit1 = waitForFirstOrder(profitChild, controller, logger);
        if (partialProfit1 == null) {
            return;
        }
        CVSOrder filled2 = fillOrder(partialProfit1, partialQty, controller, logger);
        if (filled2 == null) {
            return;
        }
        pause();

        CVSOrder partialProfit2 = waitForFirstOrder(profitChild, controller, logger);
        if (partialProfit2 == null) {
            return;
        }
        // After the second lot, 2 of 3 exit lots are filled, with 1 placed plus 1 stop left.
        CVSOrder filled3 = fillOrder(partialProfit2, partialQty, controller, logger);
        if (filled3 == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty4, verifyEntryFilled4, verifyExitFilled4, verifyPlaced4 + verifyStop4, verifyUnplaced4, controller, logger)) {
            return;
        }

        CVSOrder partialProfit3 = waitForFirstOrder(profitChild, controller, logger);
        if (partialProfit3 == null) {
            return;
        }
        // The third lot completes the profit exit: exit filled reaches 3, nothing stays placed or
        // as stop, and COMPLETE_FILLED is expected.
        CVSOrder filled4 = fillOrder(partialProfit3, partialQty, controller, logger);
        if (filled4 == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty5, verifyEntryFilled5, verifyExitFilled5, verifyPlaced5 + verifyStop5, verifyUnplaced5, controller, logger)) {
            return;
        }
        if (!verifyStatus(attached, OrderState2.COMPLETE_FILLED, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
