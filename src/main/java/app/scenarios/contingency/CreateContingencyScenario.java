/*
 * Baseline timed-entry scenario that builds a BUY limit of 18 at 100 ticks under the bid,
 * activating 10 seconds after creation. It checks that all 18 are unplaced before activation and
 * waits the full delay. It then expects 18 placed, 0 unplaced, nothing filled and a COMPLETED
 * status. Each helper that returns null or false ends the run without succeed, so succeed is
 * reached only when every check passes.
 */
package app.scenarios.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.TimedEntryOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

public class CreateContingencyScenario extends TimedEntryScenario {

    /////////////////////////////////////////
    //                  Init
    /////////////////////////////////////////
    public CreateContingencyScenario() {
        // The log lines restate the plan and are not read back; the real values are the locals in
        // execute.
        super("LMT - A - create the contingency");
        appendLog("Create: Buy 18 @BID - 100 ticks");
        appendLog("Wait: 10 seconds");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 18 placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Verify: COMPLETED");
    }

    /////////////////////////////////////////
    //                  Core
    /////////////////////////////////////////
    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        // Fallback contract name, replaced by the registry's primary contract name when one is
        // set.
        String chartDefault = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            chartDefault = primaryContract.getName();
        }
        // Order quantities
        Side entrySide = Side.BUY;
        int entryOrderQuantity = 18;
        int entryOrderOffsetTicks = 100;
        // This value feeds both the descriptor's activation delay and the waitSeconds call, so the
        // two stay equal.
        int activationDelay = 10;

        // Expected quantities and status for entry phase -> SAME AS BEFORE EVENT
        final int finalLongOrdersQuantity = entryOrderQuantity;
        final int expectedEntryFilledQuantity = 0;
        final int expectedExitFilledQuantity = 0;
        final int finalLongPlacedOrdersQuantity = 0;
        final int finalLongUnplacedOrdersQuantity = entryOrderQuantity;

        // Expected quantities and statuses for final phase -> AFTER EVENT
        final int finalAfterLongOrdersQuantity = 18;
        // After activation nothing is expected to fill; only the placed and unplaced counts
        // change, from 0 to 18 and from 18 to 0.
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
        // With bid 50.00 and tick 0.25 the limit price above is 50.00 - 0.25 * 100 = 25.00.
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
            // A failed pre-activation check stops the run before the 10-second wait.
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
            // COMPLETED is checked only once the counts after activation match.
            return;
        }

        succeed("passed");
    }
}
