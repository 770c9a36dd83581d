/*
 * Builds a time-weighted buy of 20 split into 3 chunks with 5-second delays and registers it as a
 * contingency. It checks the counts four times as the chunks run out: before any chunk and after
 * waits of 7, 5 and 5 seconds. It then expects a COMPLETED state. Finally it walks the contract's
 * working orders in paper mode and requires every order the contingency reports as ENTRY to pass
 * verifyAutomated. Every helper's null or false result ends execute before succeed.
 */
package app.scenario.twap;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TimeWeightedOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

/**
 * ManualAutoOrdersTest
 * - Place TWAP: Buy 20 in 3 chunks: 7,7,6
 * - Track fills, then verify automation flags on the entry orders
 */
public class ManualAutoOrdersTest extends TwapScenarioBase {

    /**
     * The step strings are only registered here. execute does not read them, so changing a value
     * below leaves this list unchanged.
     */
    public ManualAutoOrdersTest() {
        super("G - Manual/Automatic orders verification");
        addStep("Placed new TWAP: Buy 20 in 3 chunks: 7, 7, 6");
        addStep("Verify: Buy 7 unplaced");
        addStep("Verify: Buy 7 unplaced");
        addStep("Verify: Buy 6 unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 7 second");
        addStep("Verify: Buy 7 unplaced");
        addStep("Verify: Buy 6 unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 7 filled");
        addStep("Wait: 5 second");
        addStep("Verify: Buy 7 unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 13 filled");
        addStep("Wait: 5 second");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 20 filled");
        addStep("Verify: COMPLETED");
        addStep("Verify if 3 orders are automated: isAutomated = true");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger lg) {
        String context = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) context = primary.getName();
        Side side = Side.BUY;
        int totalQty = 20;
        int chunks = 3;
        // minDelay and maxDelay are equal, so the descriptor gets a fixed 5-second gap, and the
        // waits below are built from these two values.
        int minDelay = 5;
        int maxDelay = 5;
        int expectedEntryFilled0 = 0;
        int expectedExitFilled0 = 0;
        int expectedWorking0 = 0;
        int expectedUnplaced0 = 20;
        // Each expected total is entry filled plus working plus unplaced, which here tracks
        // unplaced alone: 20, then 13, 7 and 0. Over the same checks, exit filled rises 0, 7, 13,
        // 20.
        int expectedTotal0 = expectedEntryFilled0 + expectedWorking0 + expectedUnplaced0;
        int expectedEntryFilled1 = 0;
        int expectedExitFilled1 = 7;
        int expectedWorking1 = 0;
        int expectedUnplaced1 = 13;
        int expectedTotal1 = expectedEntryFilled1 + expectedWorking1 + expectedUnplaced1;
        int expectedEntryFilled2 = 0;
        int expectedExitFilled2 = 13;
        int expectedWorking2 = 0;
        int expectedUnplaced2 = 7;
        int expectedTotal2 = expectedEntryFilled2 + expectedWorking2 + expectedUnplaced2;
        int expectedEntryFilled3 = 0;
        int expectedExitFilled3 = 20;
        int expectedWorking3 = 0;
        int expectedUnplaced3 = 0;
        int expectedTotal3 = expectedEntryFilled3 + expectedWorking3 + expectedUnplaced3;

        AccountDescription accountDescription = loadAccount(cc, lg);
        if (accountDescription == null) return;
        Contract contract = loadContract(context, cc, lg);
        if (contract == null) return;
        // The range result is used only for its null check; the snapshot itself is not kept.
        if (loadRange(side, contract, cc, lg) == null) return;

        TimeWeightedOrder descriptor = createTwapDescriptor(accountDescription, side, contract, totalQty, chunks, minDelay, maxDelay);
        if (descriptor == null) return;

        OrderContingency contingency = createContingency(accountDescription, descriptor, cc, lg);
        if (contingency == null) return;

        // The expected values are passed in the order total, entry filled, exit filled, working,
        // unplaced.
        if (!verifyEntryAndExit(contingency, expectedTotal0, expectedEntryFilled0, expectedExitFilled0, expectedWorking0, expectedUnplaced0, cc, lg)) return;
        // The first wait is minDelay + 2 = 7 seconds, two seconds past the gap, before exit filled
        // is expected to reach 7. The later waits use maxDelay with no extra margin.
        waitSeconds(minDelay + 2, cc, lg);
        if (!verifyEntryAndExit(contingency, expectedTotal1, expectedEntryFilled1, expectedExitFilled1, expectedWorking1, expectedUnplaced1, cc, lg)) return;
        waitSeconds(maxDelay, cc, lg);
        if (!verifyEntryAndExit(contingency, expectedTotal2, expectedEntryFilled2, expectedExitFilled2, expectedWorking2, expectedUnplaced2, cc, lg)) return;
        waitSeconds(maxDelay, cc, lg);
        if (!verifyEntryAndExit(contingency, expectedTotal3, expectedEntryFilled3, expectedExitFilled3, expectedWorking3, expectedUnplaced3, cc, lg)) return;

        if (!verifyStatus(contingency, OrderState2.COMPLETED, cc, lg)) return;
        pause();

        // Final sanity: ensure automation flags are set on the entry orders
        ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(accountDescription, TradingMode.PAPER, contract);
        if (orders == null) return;
        // The list view is cast to an Iterable of CVSOrder. Orders the contingency does not report
        // as ENTRY are skipped, and a null element ends execute without succeed.
        for (CVSOrder order : (Iterable<CVSOrder>) orders) {
            if (order == null) return;
            if (contingency.orderRelation(order) == ContingencyRole.ENTRY) {
                if (!verifyAutomated(order, lg)) return;
            }
        }
        succeed("passed");
    }
}
