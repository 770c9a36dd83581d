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
 * The connection drops before activation and stays down until the activation time has passed. The
 * contingency must end DELETED after reconnecting.
 */
public class ContingencyDisconnectScenario extends TimedEntryScenario {

    /////////////////////////////////////////
    //                  Init
    /////////////////////////////////////////
    public ContingencyDisconnectScenario() {
        super("LMT - C - create the contingency, disconnect, activate, reconnect");
        appendLog("Create: Buy 18 @BID - 100 ticks");
        appendLog("Wait: 2 seconds");
        appendLog("Disconnect");
        appendLog("Wait: 8 seconds");
        appendLog("Reconnect");
        appendLog("Verify: DELETED");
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
        // The run disconnects after 2 seconds and stays offline for the remaining 8, so the
        // 10-second activation falls while disconnected.
        int disconnectDelay = activationDelay - 8; // 2 seconds after order creation if activation timer is 10
        int reconnectDelay = activationDelay - 2; // the rest of the activation timer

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

        // Wait for the activation time
        waitSeconds(reconnectDelay, controller, log);

        // The run reconnects right after the wait. No pause and no quantity check are made before
        // the status is read.
        if (!reconnect(controller, log)) {
            return;
        }

        // Verify statuses
        if (!verifyStatus(longContingency, OrderState2.DELETED, controller, log)) {
            // Only the DELETED status is checked in this scenario, not the order quantities.
            return;
        }

        // Succeed
        succeed("passed");
    }
}
