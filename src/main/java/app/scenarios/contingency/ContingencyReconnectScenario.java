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

/**
 * The connection drops and returns before the activation time. The entry must still activate
 * afterwards and end COMPLETED with all 18 lots placed.
 */
public class ContingencyReconnectScenario extends TimedEntryScenario {

    /////////////////////////////////////////
    //                  Init
    /////////////////////////////////////////
    public ContingencyReconnectScenario() {
        super("LMT - B - create the contingency, disconnect, reconnect, activate");
        appendLog("Create: Buy 18 @BID - 100 ticks");
        appendLog("Wait: 2 seconds");
        appendLog("Disconnect");
        appendLog("Reconnect");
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
        String chartDefault = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            chartDefault = primaryContract.getName();
        }
        // Order quantities
        Side entrySide = Side.BUY;
        int entryOrderQuantity = 18;
        int entryOrderOffsetTicks = 100;
        int activationDelay = 10;
        // 2 + 8 = 10, so the waits add up to the activation delay. The disconnect, reconnect and
        // pause calls add extra time on top.
        int disconnectDelay = activationDelay - 8; // 2 seconds after order creation if activation timer is 10
        int reconnectDelay = activationDelay - 2; // the rest of the activation timer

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

        // Further no descriptors are needed

        pause();

        // No entry order from any contingency is in playground
        if (!verifyEntryAndExit(longContingency,
                finalLongOrdersQuantity, expectedEntryFilledQuantity, expectedExitFilledQuantity, finalLongPlacedOrdersQuantity, finalLongUnplacedOrdersQuantity, controller, log)
        ) {
            return;
        }

        // Wait before disconnecting
        waitSeconds(disconnectDelay, controller, log);

        // Disconnect and reconnect
        if (!disconnect(controller, log)) {
            return;
        }
        // The session stays disconnected for the length of this pause before reconnecting.
        pause();
        // A failed reconnect ends the run without success.
        if (!reconnect(controller, log)) {
            return;
        }

        // Wait for the activation time
        waitSeconds(reconnectDelay, controller, log);
        // The contingency created before the disconnect is the one verified here; it is not
        // reloaded.
        pause();

        // Verify the quantities after the reconnect and the activation
        if (!verifyEntryAndExit(longContingency,
                finalAfterLongOrdersQuantity, finalAfterEntryFilledQuantity, finalAfterExitFilledQuantity, finalAfterLongPlacedOrdersQuantity, finalAfterLongUnplacedOrdersQuantity, controller, log)
        ) {
            return;
        }

        // Verify statuses
        if (!verifyStatus(longContingency, OrderState2.COMPLETED, controller, log)) {
            return;
        }

        succeed("passed");
    }
}
