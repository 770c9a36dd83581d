/*
 * Runs a paper scenario that places a SELL STOP order for 20 below the bid, fills 2, attaches a
 * two-price exit contingency to the partly filled order, and checks the contingency's counts once.
 * Each inherited helper's result feeds the next step, and any null or false result ends execute
 * without succeed.
 */
package CVS.order.lmt.attach;

import CVS.contingency.OrderContingency;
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
 * STOP - A: attach to partial filled order.
 * Sells 20 @BID - 50 ticks STOP, fills 2, attaches the exit contingency
 * and verifies it.
 */
public class StopAttachPartialFilledTest extends SplitProfitableExit {

    /**
     * The appended lines describe the scenario; the compared values come from the constants in
     * execute.
     */
    public StopAttachPartialFilledTest() {
        super("STOP - A - attach to partial filled order");

        appendLog("Order: Sell 20 @BID - 50 ticks STOP");
        appendLog("Fill: +2");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");

        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 18 placed (6 + 12)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
    }

    /**
     * Attachment targets the order returned by fillOrder, so the fill must precede descriptor
     * creation.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        // SELL makes the stop price and both exit prices bid-based in the ternaries below.
        final Side side = Side.SELL;
        final int orderQty = 20;
        final int fillQty = 2;
        // The stop entry is 50 ticks from the market, closer than both exits at 100 and 120 ticks.
        final int stopEntryOffset = 50;
        final int attachOffsetMain = 100;
        final int attachOffsetProfit = 120;
        // These five values are passed to the single check; 18 is the 20 ordered minus the 2
        // filled.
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
        // This call takes an explicit OrderType.STOP; for SELL the stop price is bid minus 50
        // ticks, so bid 49.99 with tick 0.01 gives 49.49.
        CVSOrder order = placeOrder(side, orderQty, contract, stopPrice, OrderType.STOP, controller, logger);
        if (order == null) return;

        // Step 5: Fill order
        CVSOrder filledOrder = fillOrder(order, fillQty, controller, logger);
        // A null fill result ends the test before any contingency is built.
        if (filledOrder == null) return;

        // Step 6: Create descriptor
        double mainExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetMain
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetMain;
        // Exits sit below the stop price for SELL: bid 49.99 gives a main exit of 48.99 and a
        // profit exit of 48.79.
        double profitExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetProfit
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetProfit;

        // The descriptor is built from the partly filled STOP order.
        SplitProfitableExitDescriptor descriptor = createStandardDescriptor(
                filledOrder, mainExitPrice, profitExitPrice);
        if (descriptor == null) return;

        // Step 7: Attach contingency
        OrderContingency contingency = attachContingency(descriptor, filledOrder, controller, logger);
        // A null contingency ends the test before the check.
        if (contingency == null) return;

        // Step 8: Verify
        if (!verifyEntryAndExit(contingency,
                expectedUnplaced,
                expectedPlaced,
                expectedEntryFilled,
                expectedExitFilled,
                expectedUnplacedAfterFill,
                controller, logger)) {
            // A failed check returns before succeed.
            return;
        }

        // Reached only when the single check passes.
        succeed("passed");
    }
}
