/*
 * Runs a paper scenario that sells 5, fills all 5, then attaches a two-price exit contingency to
 * the resulting position rather than to the order. The contingency's counts are checked right
 * after attaching, then once more after a disconnect and a reconnect, using the same expected
 * values both times. Each inherited helper's result feeds the next step, and a null or false
 * result ends execute without succeed.
 */
package CVS.order.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;

/**
 * POS - B: attach to a position, disconnect, reconnect.
 * Sells 5, fills 5, attaches to the position, then disconnects and
 * reconnects and verifies the contingency again.
 */
public class PosAttachDisconnectReconnectTest extends SplitProfitableExit {

    /**
     * The appended lines describe the scenario; the values compared at run time come from the
     * constants in execute.
     */
    public PosAttachDisconnectReconnectTest() {
        super("POS - B - attach to a position, disconnect, reconnect");

        appendLog("Order: Sell 5 @ASK + 100 ticks");
        appendLog("Fill: +5");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");

        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 5 placed (2 + 3)");
        appendLog("Verify: Entry 2 filled");
        appendLog("Verify: Exit 0 filled");

        appendLog("Disconnect");
        appendLog("Reconnect");

        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 5 placed (2 + 3)");
        appendLog("Verify: Entry 2 filled");
        appendLog("Verify: Exit 0 filled");
    }

    /**
     * Steps must run in order: the position can only be fetched once the entry order is fully
     * filled, and the contingency must exist before it can be disconnected and checked again.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // When the registry has a primary contract, its name replaces this fallback.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        // SELL selects the ask-based entry price and the bid-based exit prices in the ternaries
        // below.
        final Side side = Side.SELL;
        final int orderQty = 5;
        final int fillQty = 5;
        final int attachOffsetMain = 100;
        final int attachOffsetProfit = 120;
        // The same five values are passed to both checks, so the disconnect and reconnect are
        // expected to leave the counts unchanged.
        final int expectedUnplaced = 0;
        final int expectedPlaced = 5;
        final int expectedEntryFilled = 0;
        final int expectedExitFilled = 5;
        final int expectedUnplacedAfterFill = 0;

        // Step 1: Load account
        if (loadAccount(controller, logger) == null) return;

        // Step 2: Load contract
        Contract contract = loadContract(contractName, controller, logger);
        // Only the null result matters for the account here; the account itself is not used later
        // in this test.
        if (contract == null) return;

        // Step 3: Load range
        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // Step 4: Place entry order
        double entryPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetMain
                : snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetMain;
        // For SELL the entry limit is ask plus 100 ticks; ask 50.00 with tick 0.01 gives 51.00.
        CVSOrder order = placeOrder(side, orderQty, contract, entryPrice, controller, logger);
        if (order == null) return;

        // Step 5: Fill order
        CVSOrder filledOrder = fillOrder(order, fillQty, controller, logger);
        // fillQty equals orderQty, so this fill completes the order and leaves a position of 5.
        if (filledOrder == null) return;

        // Step 6: Create descriptor
        double mainExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetMain
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetMain;
        // Exits for SELL are below the bid: with bid 49.99 and tick 0.01, main 48.99 and profit
        // 48.79.
        double profitExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetProfit
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetProfit;

        // The descriptor is built from the filled order, although attachment below targets the
        // position.
        SplitProfitableExitDescriptor descriptor = createStandardDescriptor(
                filledOrder, mainExitPrice, profitExitPrice);
        if (descriptor == null) return;

        // The pause separates the full fill from the position fetch.
        pause();

        // Step 7: Fetch positions and attach
        ObjectList positions = fetchPositions(filledOrder, controller, logger);
        // A null position list ends the test without succeed.
        if (positions == null) return;

        // Only the first element of the list is used, and it is cast to FilledOrder for
        // attachment.
        FilledOrder filledPos = (FilledOrder) positions.first();
        OrderContingency contingency = attachContingency(descriptor, filledPos, controller, logger);
        // The returned contingency is the same object that is checked both before and after the
        // reconnect.
        if (contingency == null) return;

        // Step 8: Verify after attach
        if (!verifyEntryAndExit(contingency,
                expectedUnplaced,
                expectedPlaced,
                expectedEntryFilled,
                expectedExitFilled,
                expectedUnplacedAfterFill,
                controller, logger)) {
            // A failed first check stops the test before any disconnect.
            return;
        }

        // Step 9: Disconnect
        if (!disconnect(controller, logger)) return;
        // disconnect and reconnect each report success as a boolean; false ends the test, and a
        // pause follows each.
        pause();

        // Step 10: Reconnect
        if (!reconnect(controller, logger)) return;
        // The pause follows the reconnect and comes before the second check.
        pause();

        // Step 11: Verify after reconnect
        if (!verifyEntryAndExit(contingency,
                expectedUnplaced,
                expectedPlaced,
                expectedEntryFilled,
                expectedExitFilled,
                expectedUnplacedAfterFill,
                controller, logger)) {
            // The second check reuses the contingency reference held from before the disconnect.
            return;
        }

        // Reached only when both checks pass and the connection cycle succeeded.
        succeed("passed");
    }
}
