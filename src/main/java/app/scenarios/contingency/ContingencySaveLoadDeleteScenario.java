/*
 * Scenario that creates a 10-second timed-entry BUY limit of 18 at 100 ticks under the bid and
 * checks that nothing is placed yet. After 2 seconds it saves the contingency to an XML node,
 * waits the remaining 8 seconds, loads a new contingency from that node and requires it to report
 * DELETED. The restored copy is loaded only after the activation time has passed, and its
 * quantities are never checked, only its status.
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

public class ContingencySaveLoadDeleteScenario extends TimedEntryScenario{
    /////////////////////////////////////////
    //                  Init
    /////////////////////////////////////////
    public ContingencySaveLoadDeleteScenario() {
        // The log lines restate the plan; the waits actually used come from activationDelay in
        // execute.
        super("LMT - E - create the contingency, save, activate, load");
        appendLog("Create: Buy 18 @BID - 100 ticks");
        appendLog("Wait: 2 seconds");
        appendLog("Save");
        appendLog("Wait: 8 seconds");
        appendLog("Load");
        appendLog("Verify: DELETED");
    }

    /////////////////////////////////////////
    //                  Core
    /////////////////////////////////////////
    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        // Fallback contract name, used only when the registry has no primary contract.
        String chartDefault = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            chartDefault = primaryContract.getName();
        }
        // Order quantities
        Side entrySide = Side.BUY;
        int entryOrderQuantity = 18;
        int entryOrderOffsetTicks = 100;
        // Both waits below are derived from this value, so changing it moves the save and load
        // points together.
        int activationDelay = 10;
        // 10 - 8 = 2 seconds between the first check and the save.
        int saveDelay = activationDelay - 8; // 2 seconds after order creation if activation timer is 10
        // 10 - 2 = 8 seconds, so the save delay plus the load delay equals the activation delay.
        int loadDelay = activationDelay - 2; // the rest of the activation timer

        // Expected quantities and status for entry phase -> SAME AS BEFORE EVENT
        final int finalLongOrdersQuantity = entryOrderQuantity;
        final int expectedEntryFilledQuantity = 0;
        final int expectedExitFilledQuantity = 0;
        final int finalLongPlacedOrdersQuantity = 0;
        final int finalLongUnplacedOrdersQuantity = entryOrderQuantity;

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

        // pause runs between creating the contingency and the first quantity check.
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
        // A failed save ends the run before the second wait, so no load is attempted.
        if (contingencyNode == null){
            return;
        }

        // Together with the first wait, at least 10 seconds pass between creation and the load.
        waitSeconds(loadDelay, controller, log);

        // The status below is read from this restored object, not from longContingency.
        OrderContingency restoredContingency = loadContingency(contingencyNode, controller, log);
        if (restoredContingency == null){
            return;
        }

        // Verify the status of the restored contingency
        if (!verifyStatus(restoredContingency, OrderState2.DELETED, controller, log)) {
            return;
        }

        // Succeed
        succeed("passed");
    }
}
