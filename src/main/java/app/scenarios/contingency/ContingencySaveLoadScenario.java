/*
 * Scenario that creates a 10-second timed-entry BUY limit of 18 at 100 ticks under the bid. After
 * 2 seconds it saves the contingency to an XML node and at once loads a new contingency from that
 * node. The restored copy must still be waiting with all 18 unplaced. After the remaining 8
 * seconds it must show 18 placed and report COMPLETED. Every later check uses the restored
 * contingency rather than the original, and any failed step ends the run without succeed.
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
import CVS.xml.XmlNode;

public class ContingencySaveLoadScenario extends TimedEntryScenario {
    /////////////////////////////////////////
    //                  Init
    /////////////////////////////////////////
    public ContingencySaveLoadScenario() {
        // The log lines restate the plan; the real delays come from activationDelay in execute.
        super("LMT - D - create the contingency, save, load, activate");
        appendLog("Create: Buy 18 @BID - 100 ticks");
        appendLog("Wait: 2 seconds");
        appendLog("Save");
        appendLog("Load");
        appendLog("Wait: 8 seconds");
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
        // Fallback contract name, replaced by the primary contract's name when the registry has
        // one.
        String chartDefault = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            chartDefault = primaryContract.getName();
        }
        // Order quantities
        Side entrySide = Side.BUY;
        int entryOrderQuantity = 18;
        int entryOrderOffsetTicks = 100;
        // Both the save delay and the reactivation delay are derived from this value.
        int activationDelay = 10;
        // 10 - 8 = 2 seconds between the first check and the save.
        int saveDelay = activationDelay - 8; // 2 seconds after order creation if activation timer is 10
        // 10 - 2 = 8 seconds, so the two waits together cover the activation delay.
        int reactivationDelay = activationDelay - 2;

        // Expected quantities and status for entry phase -> SAME AS BEFORE EVENT
        final int finalLongOrdersQuantity = entryOrderQuantity;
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
        if (longEntryDescriptor == null) {
            return;
        }

        // Create the contingencies for the orders descriptors
        OrderContingency longContingency = createContingency(account, longEntryDescriptor, controller, log);
        if (longContingency == null) {
            return;
        }

        // pause sits between creating the contingency and its first check.
        pause();

        // No entry order from any contingency is in playground
        if (!verifyEntryAndExit(longContingency,
                finalLongOrdersQuantity, expectedEntryFilledQuantity, expectedExitFilledQuantity, finalLongPlacedOrdersQuantity, finalLongUnplacedOrdersQuantity, controller, log)
        ) {
            return;
        }

        // Wait before saving
        waitSeconds(saveDelay, controller, log);

        // Save and load
        XmlNode contingencyNode = saveContingency(longContingency, controller, log);
        // A failed save ends the run, so the load is never attempted without a node.
        if (contingencyNode == null) {
            return;
        }
        // Only pause separates saving from loading; there is no timed wait between them.
        pause();
        // Loading from the node yields a separate contingency object, and its quantities and
        // status are what gets checked from here on.
        OrderContingency restoredLongContingency = loadContingency(contingencyNode, controller, log);
        if (restoredLongContingency == null) {
            return;
        }
        // The restored copy is checked against the same pre-activation counts as the original: 18
        // total, 0 placed, 18 unplaced.
        pause();

        // The restored contingency is still waiting for the activation
        if (!verifyEntryAndExit(restoredLongContingency,
                finalLongOrdersQuantity, expectedEntryFilledQuantity, expectedExitFilledQuantity, finalLongPlacedOrdersQuantity, finalLongUnplacedOrdersQuantity,
                controller, log)
        ) {
            // A restored copy that is not still waiting ends the run.
            return;
        }

        // wait for the re-activation timer
        waitSeconds(reactivationDelay, controller, log);

        // pause follows the countdown, so the after-activation check runs only after both.
        pause();

        // Expected after activation: 18 total, 18 placed, 0 unplaced, and 0 filled on both entry
        // and exit.
        if (!verifyEntryAndExit(restoredLongContingency,
                finalAfterLongOrdersQuantity, finalAfterEntryFilledQuantity, finalAfterExitFilledQuantity,
                finalAfterLongPlacedOrdersQuantity, finalAfterLongUnplacedOrdersQuantity, controller, log)){
            return;
        }

        // Verify statuses
        if (!verifyStatus(restoredLongContingency, OrderState2.COMPLETED, controller, log)) {
            // COMPLETED is checked only once the after-activation counts match.
            return;
        }

        // Reached only when every check on the restored contingency has passed.
        succeed("passed");
    }
}
