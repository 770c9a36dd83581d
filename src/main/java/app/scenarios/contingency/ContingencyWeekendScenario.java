/*
 * Scenario that creates a timed-entry BUY limit of 18 at 100 ticks under the bid whose activation
 * lies a week ahead. It passes only when the resulting contingency has no contingency id. No waits
 * or quantity checks are made, and any helper that returns null ends the run without succeed.
 */
package app.scenarios.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TimedEntryOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

public class ContingencyWeekendScenario extends TimedEntryScenario {
    /////////////////////////////////////////
    //                  Init
    /////////////////////////////////////////
    public ContingencyWeekendScenario() {
        // The log lines restate the plan; the week-long delay itself is set in execute.
        super("LMT - F - create the contingency with the activation time set after the weekend logout");
        appendLog("Create: Buy 18 @BID - 100 ticks, activation time: +7 days");
        appendLog("Verify: NOT PLACED");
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
        // 60 * 60 * 24 * 7 = 604800 seconds, well within int range.
        int activationDelay = 60 * 60 * 24 * 7; // 1 Week after order creation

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
        // The limit price follows the same bid-minus-100-ticks rule as the other timed-entry
        // scenarios; with bid 50.00 and tick 0.25 it is 25.00.
        if (longEntryDescriptor == null) {
            return;
        }

        // Create the contingencies for the orders descriptors
        OrderContingency longContingency = createContingency(account, longEntryDescriptor, controller, log);
        if (longContingency == null) {
            return;
        }

        // Verify that the contingency is not placed
        log.log("Verify Status: NOT PLACED");
        // A non-null id ends the run without succeeding, so only a contingency with no id reaches
        // succeed.
        if (longContingency.getContingencyId() != null) {
            return;
        }

        // Succeed
        succeed("passed");
    }
}
