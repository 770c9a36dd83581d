/*
 * Scenario that builds a timed-entry BUY limit of 18 at 100 ticks below the bid, with a 5-second
 * activation delay. Before activation it confirms that all 18 are unplaced, then waits out the
 * delay. It then expects all 18 placed, the contingency COMPLETED, and the first placed order to
 * pass verifyAutomated. Every helper result is checked, and a null or false return ends the run
 * without succeed.
 */
package app.scenarios.contingency;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.TimedEntryOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

public class AutomatedOrderVerification extends TimedEntryScenario {
    /////////////////////////////////////////
    //                  Init
    /////////////////////////////////////////
    public AutomatedOrderVerification() {
        // The logged steps mirror the constants in execute; changing a quantity or a delay there
        // does not update these lines.
        super("LMT - G - Manual/Automatic orders verification");
        appendLog("Create: Buy 18 @BID - 100 ticks");
        appendLog("Wait: 5 seconds");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 18 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Verify: COMPLETED");
        appendLog("Verify if the order is automated: isAutomated = true");
    }

    /////////////////////////////////////////
    //                  Core
    /////////////////////////////////////////
    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        // Fallback contract name, overridden by the registry's primary contract when one exists.
        String chartDefault = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            chartDefault = primaryContract.getName();
        }
        // Order quantities
        Side entrySide = Side.BUY;
        int entryOrderQuantity = 18;
        int entryOrderOffsetTicks = 100;
        // The same value sets the descriptor's activation delay and the later waitSeconds call, so
        // the wait always matches the activation time.
        int activationDelay = 5;

        // Expected quantities and status for entry phase -> SAME AS BEFORE EVENT
        final int finalLongOrdersQuantity = entryOrderQuantity;
        // Before activation nothing is filled or placed, and the whole 18 counts as unplaced.
        final int expectedEntryFilledQuantity = 0;
        final int expectedExitFilledQuantity = 0;
        final int finalLongPlacedOrdersQuantity = 0;
        final int finalLongUnplacedOrdersQuantity = entryOrderQuantity;

        // Expected quantities and statuses for final phase -> AFTER EVENT
        final int finalAfterLongOrdersQuantity = 18;
        final int finalAfterEntryFilledQuantity = 0;
        final int finalAfterExitFilledQuantity = 0;
        final int finalAfterLongPlacedOrdersQuantity = 18;
        final int finalAfterLongUnplacedOrdersQuantity = 0;

        // Get the Current AccountDescription
        AccountDescription account = loadAccount(controller, log);
        if (account == null) {
            return;
        }
        // Get the Current Contract
        Contract contract = loadContract(chartDefault, controller, log);
        if (contract == null) {
            return;
        }
        // Get the min and max prices for the contract
        PriceSnapshot minMax = loadRange(entrySide, contract, controller, log);
        if (minMax == null) {
            return;
        }
        // Create the orders descriptors
        TimedEntryOrder longEntryDescriptor = createDescriptor(
                account,
                entrySide,
                entryOrderQuantity,
                contract,
                (entrySide == Side.BUY) ? minMax.getDisplayBid() - contract.getTickSize() * entryOrderOffsetTicks : minMax.getDisplayAsk() + contract.getTickSize() * entryOrderOffsetTicks,
                OrderType.LIMIT,
                activationDelay
        );
        // For a BUY the limit price is the bid minus 100 ticks; with bid 50.00 and tick 0.25 that
        // is 25.00.
        if (longEntryDescriptor == null) {
            return;
        }

        // Create the contingencies for the orders descriptors
        OrderContingency longContingency = createContingency(account, longEntryDescriptor, controller, log);
        if (longContingency == null) {
            return;
        }

        // Further no descriptors are needed

        pause();

        // No entry order from any contingency is in playground
        if (!verifyEntryAndExit(longContingency,
                finalLongOrdersQuantity, expectedEntryFilledQuantity, expectedExitFilledQuantity, finalLongPlacedOrdersQuantity, finalLongUnplacedOrdersQuantity, controller, log)
        ) {
            // Failing the pre-activation check stops the run before any waiting is done.
            return;
        }

        // Wait for the activation time
        waitSeconds(activationDelay, controller, log);
        // pause follows the countdown, so the after-activation check runs only after both.
        pause();

        // Verify the quantities after the activation
        if (!verifyEntryAndExit(longContingency,
                finalAfterLongOrdersQuantity, finalAfterEntryFilledQuantity, finalAfterExitFilledQuantity, finalAfterLongPlacedOrdersQuantity, finalAfterLongUnplacedOrdersQuantity, controller, log)
        ) {
            return;
        }

        // Verify statuses
        if (!verifyStatus(longContingency, OrderState2.COMPLETED, controller, log)) {
            // COMPLETED is checked only after the placed and unplaced counts have matched.
            return;
        }

        // Fetch the order placed
        ObjectList orders = fetchPlacedOrders(longContingency, controller, log);
        if (orders == null) {
            return;
        }
        // Get the order
        CVSOrder order = (CVSOrder) orders.first();
        // A list whose first entry is null ends the run without succeeding.
        if (order == null) {
            return;
        }
        // Check if the order is automated
        if (!verifyAutomated(order, log)) {
            return;
        }

        // Succeed
        succeed("passed");
    }
}
