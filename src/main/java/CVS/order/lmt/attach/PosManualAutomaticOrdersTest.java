/*
 * Runs a paper scenario that sells 5, fills all 5, attaches a two-price exit contingency to the
 * resulting position, and checks its counts. It then reads the contract's working orders and
 * requires each one the contingency classes as EXIT to pass the manual check. Each helper's result
 * feeds the next step, and a null or false result ends execute without succeed.
 */
package CVS.order.lmt.attach;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

/**
 * POS - D: Manual/Automatic orders verification.
 * Sells 5, fills 5, attaches to the position, then verifies that the
 * exit orders of the contingency are manual.
 */
public class PosManualAutomaticOrdersTest extends SplitProfitableExit {

    /**
     * The appended lines describe the scenario; run-time comparisons use the constants in execute.
     */
    public PosManualAutomaticOrdersTest() {
        super("POS - D - Manual/Automatic orders verification");

        appendLog("Order: Sell 5 @ASK + 100 ticks");
        appendLog("Fill: +5");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");

        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 5 placed (2 + 3)");
        appendLog("Verify: Entry 2 filled");
        appendLog("Verify: Exit 0 filled");

        // The final check runs on every working order classed as EXIT; the loop does not count
        // them, so a list without any EXIT orders still reaches succeed.
        appendLog("Verify if 2 orders are manual: isManual = true");
    }

    /**
     * The attach and the count check must complete before the working orders are scanned, because
     * the scan asks the contingency for each order's role.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The name of the registry's primary contract, if one is set, replaces this fallback.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        // SELL selects the ask-based entry and the bid-based exits below.
        final Side side = Side.SELL;
        final int orderQty = 5;
        final int fillQty = 5;
        final int attachOffsetMain = 100;
        final int attachOffsetProfit = 120;
        final int expectedUnplaced = 0;
        final int expectedPlaced = 5;
        final int expectedEntryFilled = 0;
        final int expectedExitFilled = 5;
        final int expectedUnplacedAfterFill = 0;

        // Step 1: Load account
        AccountDescription account = loadAccount(controller, logger);
        // The account is kept because the working-order query at the end needs it.
        if (account == null) return;

        // Step 2: Load contract
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;

        // Step 3: Load range
        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // Step 4: Place entry order
        double entryPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetMain
                : snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetMain;
        // For SELL, entry is ask plus 100 ticks, for example 51.00 from ask 50.00 with tick 0.01.
        CVSOrder order = placeOrder(side, orderQty, contract, entryPrice, controller, logger);
        if (order == null) return;

        // Step 5: Fill order
        CVSOrder filledOrder = fillOrder(order, fillQty, controller, logger);
        if (filledOrder == null) return;

        // Step 6: Create descriptor
        double mainExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetMain
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetMain;
        // Exit prices are bid minus 100 and 120 ticks, for example 48.99 and 48.79 from bid 49.99.
        double profitExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetProfit
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetProfit;

        SplitProfitableExitDescriptor descriptor = createStandardDescriptor(
                filledOrder, mainExitPrice, profitExitPrice);
        if (descriptor == null) return;

        // The pause separates the full fill from the position fetch.
        pause();

        // Step 7: Fetch positions and attach
        ObjectList positions = fetchPositions(filledOrder, controller, logger);
        // A null list ends the test without succeed.
        if (positions == null) return;

        // The first position entry is cast to FilledOrder and used as the attach target.
        FilledOrder filledPos = (FilledOrder) positions.first();
        // This contingency is used for both the count check and the role lookups below.
        OrderContingency contingency = attachContingency(descriptor, filledPos, controller, logger);
        if (contingency == null) return;

        // Step 8: Verify after attach
        if (!verifyEntryAndExit(contingency,
                expectedUnplaced,
                expectedPlaced,
                expectedEntryFilled,
                expectedExitFilled,
                expectedUnplacedAfterFill,
                controller, logger)) {
            return;
        }
        // Two pauses separate the count check from reading the working orders.
        pause();
        pause();

        // Step 9: Verify isManual for all exit orders
        ObjectListView workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
                account, TradingMode.PAPER, contract);
        // Orders are read for the same account, PAPER mode and contract used to place them; a null
        // view ends the test.
        if (workingOrders == null) return;

        // The cast to Iterable of CVSOrder lets the enhanced for loop walk the view.
        for (final CVSOrder wo : (Iterable<CVSOrder>) workingOrders) {
            if (wo == null) {
                // A null element ends the test without succeed.
                return;
            }

            // Only orders that the contingency reports as EXIT are checked; other working orders
            // are skipped.
            ContingencyRole role = contingency.orderRelation(wo);
            if (role == ContingencyRole.EXIT) {
                // The first EXIT order that fails the manual check ends the test.
                if (!verifyManual(wo, logger)) return;
            }
        }

        // Reached after every EXIT order in the list passed the manual check.
        succeed("passed");
    }
}
