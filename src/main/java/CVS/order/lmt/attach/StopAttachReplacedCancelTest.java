/*
 * Runs a paper scenario that places a SELL STOP for 20, fills 2, moves its price with a replace,
 * attaches a two-price exit contingency to the replaced order, checks its counts, then cancels the
 * replaced order and checks that the contingency reports DELETED. Each helper's result feeds the
 * next step, and a null or false result ends execute without succeed.
 */
package CVS.order.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

/**
 * STOP - C: attach to replaced partial filled order, then cancel order.
 * Sells 20 @BID - 50 ticks STOP, fills 2, replaces, attaches the exit
 * contingency, verifies it, then cancels the replaced order and verifies
 * the DELETED status.
 */
public class StopAttachReplacedCancelTest extends SplitProfitableExit {

    /**
     * The appended lines describe the scenario; the compared numbers come from the constants in
     * execute.
     */
    public StopAttachReplacedCancelTest() {
        super("STOP - C - attach to replaced partial filled order, then cancel order");

        appendLog("Order: Sell 20 @BID - 50 ticks STOP");
        appendLog("Fill: +2");
        appendLog("Replace: @BID - 60 ticks");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");

        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 18 placed (6 + 12)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");

        appendLog("Cancel");
        appendLog("Verify: DELETED");
    }

    /**
     * The replacement must follow the fill and precede attachment, and the cancel must follow the
     * count check, because each step uses the order the previous step returned.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        // SELL makes the stop, replacement and exit prices all bid-based.
        final Side side = Side.SELL;
        final int orderQty = 20;
        final int fillQty = 2;
        final int stopEntryOffset = 50;
        // The replacement moves the stop 10 ticks further from the bid, from 50 to 60 ticks.
        final int replacedOffset = 60;
        final int attachOffsetMain = 100;
        final int attachOffsetProfit = 120;
        final int expectedUnplaced = 18;
        final int expectedPlaced = 0;
        final int expectedEntryFilled = 0;
        final int expectedExitFilled = 18;
        final int expectedUnplacedAfterFill = 0;

        // Step 1: Load account
        if (loadAccount(controller, logger) == null) return;

        // Step 2: Load contract
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;

        // Step 3: Load range
        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // Step 4: Place entry STOP order
        double stopPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * stopEntryOffset
                : snapshot.getDisplayBid() - contract.getTickSize() * stopEntryOffset;
        // The STOP entry for SELL is bid minus 50 ticks; bid 49.99 with tick 0.01 gives 49.49.
        CVSOrder order = placeOrder(side, orderQty, contract, stopPrice, OrderType.STOP, controller, logger);
        if (order == null) return;

        // Step 5: Fill order
        CVSOrder filledOrder = fillOrder(order, fillQty, controller, logger);
        if (filledOrder == null) return;

        // Step 6: Replace order
        double replacedPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * replacedOffset
                : snapshot.getDisplayBid() - contract.getTickSize() * replacedOffset;
        // The replacement price is bid minus 60 ticks, so the same bid gives 49.39; the filled
        // order is passed in and a new reference comes back.
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replacedPrice, controller, logger);
        // From here on only replacedOrder is used; a null result ends the test.
        if (replacedOrder == null) return;

        // Step 7: Create descriptor
        double mainExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetMain
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetMain;
        double profitExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetProfit
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetProfit;

        // The descriptor, the attachment and the cancel all use the replaced order, with exits at
        // 48.99 and 48.79 for bid 49.99.
        SplitProfitableExitDescriptor descriptor = createStandardDescriptor(
                replacedOrder, mainExitPrice, profitExitPrice);
        if (descriptor == null) return;

        // Step 8: Attach contingency
        OrderContingency contingency = attachContingency(descriptor, replacedOrder, controller, logger);
        // A null contingency ends the test before the count check.
        if (contingency == null) return;

        // Step 9: Verify
        if (!verifyEntryAndExit(contingency,
                expectedUnplaced,
                expectedPlaced,
                expectedEntryFilled,
                expectedExitFilled,
                expectedUnplacedAfterFill,
                controller, logger)) {
            // A failed count check stops the test before the cancel.
            return;
        }

        // Step 10: Cancel replaced order
        if (!cancelOrder(replacedOrder, controller, logger)) return;

        // Step 11: Verify DELETED status
        if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger)) return;

        // Reached only after the cancel succeeds and the contingency reports DELETED.
        succeed("passed");
    }
}
