/*
 * Drives one scripted scenario against a paper account: it sells 20 at a limit above the ask,
 * fills 2, attaches a two-price exit contingency to the partly filled order, fills 3 more, and
 * checks the contingency's counts after each fill. Each step calls an inherited helper whose
 * result feeds the next step, and any null or false result ends execute early without succeed.
 * After the counts pass, it scans the contract's working orders and requires at least two that the
 * contingency classes as EXIT, each passing the automated check.
 */
package CVS.order.lmt.attach;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

/**
 * LMT - T: Manual/Automatic orders verification.
 *
 * Places a sell order of 20, fills 2, attaches the exit contingency and
 * verifies it, fills 3 more and verifies again, then checks that the exit
 * orders of the contingency are automated.
 */
public class LmtManualAutomaticOrdersTest extends SplitProfitableExit {

    public LmtManualAutomaticOrdersTest() {
        // The title passed to super names this scenario; the appended lines that follow describe
        // the expected steps, while the values actually compared come from the constants in
        // execute.
        super("LMT - T - Manual/Automatic orders verification");

        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill Order: +2");
        appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");

        appendLog("Verify: Buy 18 unplaced (6 + 12)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");

        appendLog("Fill Order: +3");

        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 3 placed (1 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");

        appendLog("Verify if 2 orders are automated: isAutomated = true");
    }

    /**
     * The steps run in a fixed order because each one needs the previous result: account,
     * contract, price snapshot, entry order, fill, descriptor, attachment, then the checks.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The registry's primary contract, when one is set, replaces this fallback name.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }

        // The side is fixed to SELL, so every ternary below takes its SELL branch; switching to
        // BUY mirrors the prices around the bid and ask.
        final Side side = Side.SELL;
        final int orderQty = 20;
        final int fillQtyFirst = 2;
        final int fillQtySecond = 3;
        final int attachOffsetMain = 100;
        final int attachOffsetProfit = 120;
        final int expectedUnplacedFirst = 18;      // Order qty - filled (20 - 2)
        final int expectedPlacedFirst = 0;
        final int expectedEntryFilledFirst = 0;
        final int expectedExitFilledFirst = 0;
        // The first check passes expectedUnplacedFirst and this value as the unplaced count and
        // the unplaced-after-fill count; both are 18.
        final int expectedUnplacedAfterFirstFill = 18;
        final int expectedUnplacedSecond = 18;
        final int expectedPlacedSecond = 3;        // First child (1) + Second child (2)
        final int expectedEntryFilledSecond = 0;
        final int expectedExitFilledSecond = 3;
        // The second check passes 18 as unplaced and 15 as unplaced-after-fill; 15 is 20 minus the
        // 5 filled over both fills.
        final int expectedUnplacedFinal = 15;

        // Step 1: Load account
        AccountDescription account = loadAccount(controller, logger);
        // A null from any loader ends the test here without succeed, so later steps never see a
        // missing account, contract or snapshot.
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

        // For SELL the entry limit is the ask plus 100 ticks; with ask 50.00 and tick 0.01 this
        // gives 51.00, well above the market, so only the explicit fillOrder calls fill it.
        CVSOrder order = placeOrder(side, orderQty, contract, entryPrice, controller, logger);
        if (order == null) return;

        // Step 5: Fill order
        CVSOrder filledOrder = fillOrder(order, fillQtyFirst, controller, logger);
        if (filledOrder == null) return;

        // Step 6: Create descriptor
        double mainExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetMain
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetMain;

        // Both exit prices sit below the bid for SELL: with bid 49.99 and tick 0.01, the main exit
        // is 48.99 (100 ticks) and the profit exit is 48.79 (120 ticks).
        double profitExitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetProfit
                : snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetProfit;

        // The descriptor is built from the order returned by fillOrder, not the originally placed
        // order.
        SplitProfitableExitDescriptor descriptor = createStandardDescriptor(
                filledOrder, mainExitPrice, profitExitPrice);
        if (descriptor == null) return;

        // Step 7: Attach contingency
        OrderContingency contingency = attachContingency(descriptor, filledOrder, controller, logger);
        // The contingency is attached to the partly filled order and is reused for both checks and
        // for the role lookup in the final loop.
        if (contingency == null) return;

        // Step 8: Verify after first fill
        if (!verifyEntryAndExit(contingency,
                expectedUnplacedFirst,
                expectedPlacedFirst,
                expectedEntryFilledFirst,
                expectedExitFilledFirst,
                expectedUnplacedAfterFirstFill,
                controller, logger)) {
            // A failed first check stops the test before the second fill, so the second fill never
            // runs against a contingency that is already wrong.
            return;
        }

        // Step 9: Fill order again (3 more)
        filledOrder = fillOrder(filledOrder, fillQtySecond, controller, logger);
        // filledOrder is reassigned so the second fill and anything after it use the order
        // returned by the latest fill.
        if (filledOrder == null) return;
        // The pause sits between the second fill and the second check.
        pause();

        // Step 10: Verify after second fill
        if (!verifyEntryAndExit(contingency,
                expectedUnplacedSecond,
                expectedPlacedSecond,
                expectedEntryFilledSecond,
                expectedExitFilledSecond,
                expectedUnplacedFinal,
                controller, logger)) {
            // The second check passes 18 unplaced, 3 placed, 0 entry filled, 3 exit filled and 15
            // unplaced after fill.
            return;
        }
        // Two pauses separate the second check from reading the working orders.
        pause();
        pause();

        // Step 11: Verify exit orders are automated
        ObjectListView workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
                account, TradingMode.PAPER, contract);
        // Working orders are read for the same account, PAPER mode and contract that the orders
        // were placed in.
        if (workingOrders == null) return;

        // Only orders the contingency reports as EXIT are checked, so the entry order and
        // unrelated orders are skipped. A list with fewer than 2 EXIT orders ends the test
        // without succeed.
        int exitCount = 0;
        // The view is cast to Iterable of CVSOrder so that the enhanced for loop can walk it.
        for (final CVSOrder wo : (Iterable<CVSOrder>) workingOrders) {
            if (wo == null) {
                // A null entry in the list ends the test without succeed.
                return;
            }

            // The contingency reports each working order's relation to it; only EXIT orders are
            // counted and checked.
            ContingencyRole role = contingency.orderRelation(wo);
            if (role == ContingencyRole.EXIT) {
                // A single EXIT order that fails the automated check ends the test before the
                // count is checked.
                if (!verifyAutomated(wo, logger)) return;
                exitCount++;
            }
        }

        if (exitCount < 2) return;

        // This is reached only after every step passed and at least two EXIT orders were found
        // automated.
        succeed("passed");
    }
}
