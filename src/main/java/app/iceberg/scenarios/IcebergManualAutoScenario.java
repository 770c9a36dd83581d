/*
 * Checks a two-leg iceberg spread-legger order on the formula 6×first − 7×second, where leg 1 buys
 * 6 in slices of 2 and leg 2 sells 7 in slices of 3. execute builds and submits the container
 * through buildOrderParams, then alternates fills between the legs' working slices. After each
 * fill it compares entry and exit quantities with the plan logged in the constructor. It also
 * requires the first two child orders to report as manual and every later one as automated. The
 * run stops at the first null or false result and ends by requiring COMPLETED status.
 */
package app.iceberg.scenarios;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.orderentry2.AccountDescription;

public class IcebergManualAutoScenario extends SpreadLeggerScenario {

    /**
     * The figures logged here are the ones the stage constants in execute encode, so the two must
     * be changed together.
     */
    public IcebergManualAutoScenario() {
        super("Iceberg - K - Manual/Automatic orders verification");
        appendLog("Placed formula: 6*ECL1- - 7*ECL2-");
        appendLog("Icebergs: leg 1 - 6(2), leg 2  - 7(3)");
        appendLog("Verify: 5 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Verify if the order is manual: isManual = true");
        appendLog("Fill 1st leg increment 1: +2");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Verify: Exit 2 filled");
        appendLog("Verify if the order is manual: isManual = true");
        appendLog("Fill 2nd leg increment 1: +3");
        appendLog("Verify: 5 placed");
        appendLog("Verify: 3 unplaced");
        appendLog("Verify: Exit 5 filled");
        appendLog("Verify if the order is automated: isAutomated = true");
        appendLog("Fill 1st leg increment 2: +2");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 3 unplaced");
        appendLog("Verify: Exit 7 filled");
        appendLog("Verify if the order is automated: isAutomated = true");
        appendLog("Fill 2nd leg increment 2: +3");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 10 filled");
        appendLog("Verify if the order is automated: isAutomated = true");
        appendLog("Fill 1st leg increment 3: +2");
        appendLog("Verify: 1 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 12 filled");
        appendLog("Verify if the order is automated: isAutomated = true");
        appendLog("Fill 2nd leg increment 3: +1");
        appendLog("Verify: 0 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 13 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(final ContingencyController cif, final TestLogger helper) {
        final Side buysell = Side.BUY;
        final int ri = -30;
        final int oi = -20;

        String simpleFormula = "6*ECL1- - 7*ECL2-";
        String firstLegName = "ECL1-";
        Contract firstLegContract = OrderSlotRegistry.getInstance().getSlot(0);
        if (firstLegContract != null) {
            firstLegName = firstLegContract.getName();
        }
        String secondLegName = "ECL2-";
        Contract secondLegContract = OrderSlotRegistry.getInstance().getSlot(1);
        if (secondLegContract != null) {
            secondLegName = secondLegContract.getName();
        }
        simpleFormula = "6*" + firstLegName + " - 7*" + secondLegName;

        final boolean iceberg = true;

        // For each stage, exq is the cumulative exit fill, pq the placed quantity, uq the unplaced
        // quantity and tq = pq + uq. The whole order is 6 + 7 = 13, so tq + exq is 13 at every
        // stage: 13+0, 11+2, 8+5, 6+7, 3+10, 1+12, 0+13.
        final int exq1 = 0;
        // At the start one slice per leg is working, 2 + 3 = 5 placed, which leaves 13 - 5 = 8
        // unplaced.
        final int pq1 = 5;
        final int pq1a = 2;
        final int uq1 = 8;
        final int tq1 = pq1 + uq1;

        final int exq2 = 2;
        // Once the first leg's 2-lot slice fills, only the second leg's 3 remain placed, and the
        // unplaced 8 are unchanged.
        final int pq2 = 3;
        final int pq2a = 3;
        final int uq2 = 8;
        final int tq2 = pq2 + uq2;

        final int exq4 = 5;
        // After the second leg's first 3-lot fill, the next slice of each leg is placed: 2 + 3 = 5
        // placed, leaving 13 - 5 - 5 = 3 unplaced.
        final int pq4 = 5;
        final int pq4a = 2;
        final int uq4 = 3;
        final int tq4 = pq4 + uq4;

        final int exq5 = 7;
        final int pq5 = 3;
        final int pq5a = 3;
        final int uq5 = 3;
        final int tq5 = pq5 + uq5;

        final int exq6 = 10;
        // At this stage leg 1 has 6 - 4 = 2 left and leg 2 has 7 - 6 = 1 left, so 2 + 1 = 3 are
        // placed and none stay unplaced.
        final int pq6 = 3;
        final int pq6a = 2;
        final int uq6 = 0;
        final int tq6 = pq6 + uq6;

        final int exq7 = 12;
        // Only the second leg's last lot remains placed, after 12 of the 13 have filled.
        final int pq7 = 1;
        final int pq7a = 1;
        final int uq7 = 0;
        final int tq7 = pq7 + uq7;

        final int exq8 = 13;
        final int pq8 = 0;
        final int uq8 = 0;
        final int tq8 = 0;

        AccountDescription acc = loadAccount(cif, helper);
        if (acc == null) {
            return;
        }

        Contract ct1 = loadContract(simpleFormula, cif, helper);
        if (ct1 == null) {
            return;
        }

        Contract ct2 = loadContract(firstLegName, cif, helper);
        if (ct2 == null) {
            return;
        }

        Contract ct3 = loadContract(secondLegName, cif, helper);
        if (ct3 == null) {
            return;
        }

        // Create leg orders
        LegSpec leg1 = new LegSpec(this, ct2, Side.BUY, acc, 6, 2, 1, oi, OrderType.LIMIT, "ak");
        LegSpec leg2 = new LegSpec(this, ct3, Side.SELL, acc, 7, 3, 1, oi, OrderType.LIMIT, "bd");

        LegSpec[] legOrders = {leg1, leg2};

        // Load market range
        PriceSnapshot mr = loadRange(buysell, ct1, cif, helper);
        if (mr == null) {
            return;
        }

        // Build trigger price
        double triggerPrice1 = (buysell == Side.BUY) ? mr.getDisplayBid() - ri * ct1.getTickSize() : mr.getDisplayAsk() + ri * ct1.getTickSize();

        // Create container order
        SpreadLeggerDescriptor spo1 = buildOrderParams(buysell, ct1, triggerPrice1, iceberg, legOrders);
        if (spo1 == null) {
            return;
        }

        OrderContingency sop1 = createContingency(acc, spo1, cif, helper);
        if (sop1 == null) {
            return;
        }

        //Verify if a child order is pending
        ObjectList cos1 = waitForPlacedOrders(sop1, cif, helper);
        if (cos1 == null) {
            return;
        }
        // Takes the first placed order, which the plan fills with 2 as the first leg's opening
        // slice. The list is released once that reference is held.
        CVSOrder co1_1 = (CVSOrder) cos1.first();
        if (co1_1 == null) {
            return;
        }
        cos1.release();

        // Expects a total of 13, exit 0, 5 placed and 8 unplaced.
        if (!verifyEntryAndExit(sop1, tq1, exq1, exq1, pq1, uq1, cif, helper)) {
            return;
        }

        //Verify if manual order
        if (!verifyManual(co1_1, helper)) {
            return;
        }

        pause();
        pause();

        // Fill
        CVSOrder co1_2 = fillOrder(co1_1, pq1a, cif, helper);
        pause();
        pause();
        pause();
        if (co1_2 == null) {
            return;
        }

        if (!verifyEntryAndExit(sop1, tq2, exq1, exq2, pq2, uq2, cif, helper)) {
            return;
        }

        //Verify if a child order is pending
        CVSOrder co2_1 = waitForFirstOrder(sop1, cif, helper);
        if (co2_1 == null) {
            return;
        }

        //Verify if manual order
        if (!verifyManual(co2_1, helper)) {
            return;
        }

        pause();
        pause();

        // Fill
        CVSOrder co2_2 = fillOrder(co2_1, pq2a, cif, helper);

        pause();
        pause();
        pause();
        pause();
        pause();
        if (co2_2 == null) {
            return;
        }

        // Expects 8 total, exit 5, 5 placed and 3 unplaced, after both legs' first slices have
        // filled.
        if (!verifyEntryAndExit(sop1, tq4, exq1, exq4, pq4, uq4, cif, helper)) {
            return;
        }

        //Verify C order
        CVSOrder co3_1 = waitForFirstOrder(sop1, cif, helper);
        if (co3_1 == null) {
            return;
        }

        //Verify if automated order
        if (!verifyAutomated(co3_1, helper)) {
            return;
        }
        pause();
        pause();

        // Fill
        CVSOrder co3_2 = fillOrder(co3_1, pq4a, cif, helper);
        pause();
        pause();
        pause();
        if (co3_2 == null) {
            return;
        }

        //Let loading new child order
        if (!verifyEntryAndExit(sop1, tq5, exq1, exq5, pq5, uq5, cif, helper)) {
            return;
        }

        //Verify C order
        CVSOrder co4_1 = waitForFirstOrder(sop1, cif, helper);
        if (co4_1 == null) {
            return;
        }

        //Verify if automated order
        if (!verifyAutomated(co4_1, helper)) {
            return;
        }
        pause();
        pause();

        // Fill
        CVSOrder co4_2 = fillOrder(co4_1, pq2, cif, helper);
        pause();
        pause();
        pause();
        pause();
        pause();
        if (co4_2 == null) {
            return;
        }

        //Verify if a child order is pending
        if (!verifyEntryAndExit(sop1, tq6, exq1, exq6, pq6, uq6, cif, helper)) {
            return;
        }

        //Verify C order
        CVSOrder co5_1 = waitForFirstOrder(sop1, cif, helper);
        if (co5_1 == null) {
            return;
        }

        //Verify if automated order
        if (!verifyAutomated(co5_1, helper)) {
            return;
        }
        pause();
        pause();

        // Fill
        CVSOrder co5_2 = fillOrder(co5_1, pq6a, cif, helper);
        pause();
        pause();
        pause();
        if (co5_2 == null) {
            return;
        }

        //Let loading new child order
        //Verify if a child order is pending
        if (!verifyEntryAndExit(sop1, tq7, exq1, exq7, pq7, uq7, cif, helper)) {
            return;
        }

        //Verify C order
        CVSOrder co6_1 = waitForFirstOrder(sop1, cif, helper);
        if (co6_1 == null) {
            return;
        }

        //Verify if automated order
        if (!verifyAutomated(co6_1, helper)) {
            return;
        }
        pause();
        pause();

        // Fill
        CVSOrder co6_2 = fillOrder(co6_1, pq7a, cif, helper);
        pause();
        pause();
        pause();
        if (co6_2 == null) {
            return;
        }

        //Verify if a child order is pending
        if (!verifyEntryAndExit(sop1, tq8, exq1, exq8, pq8, uq8, cif, helper)) {
            return;
        }

        //Verify order is completed
        if (!verifyStatus(sop1, OrderState2.COMPLETED, cif, helper)) {
            return;
        }

        succeed("passed");
    }
}
