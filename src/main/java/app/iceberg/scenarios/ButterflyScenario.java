/*
 * Runs an end-to-end check of a three-leg spread-legger order on the formula first − 2×second +
 * third, which buys 1, sells 2 and buys 1 of the leg contracts. execute resolves the leg names
 * from the slot registry and loads the account and contracts. It builds the container descriptor
 * through buildOrderParams from a LegSpec array and submits it as a contingency. It then fills one
 * leg at a time, compares the contingency's quantities with the plan logged in the constructor
 * after each fill, and ends by requiring COMPLETED status. Each step returns early on a null or
 * false result, so a later step runs only when every earlier one produced a value.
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

public class ButterflyScenario extends SpreadLeggerScenario {

    /**
     * The logged lines spell out the same figures that the constants in execute encode, so a
     * change to the plan has to be made in both places.
     */
    public ButterflyScenario() {
        super("A - standard formula (butterfly)");
        appendLog("Placed formula: ECL1- - 2*ECL2- + ECL3-");
        appendLog("Verify: 4 placed (Buy 1, Sell 2, Buy 1)");
        appendLog("Fill 1st leg: +1");
        appendLog("Verify: 3 placed (Sell 2, Buy 1)");
        appendLog("Verify: Exit 1 filled");
        appendLog("Fill 2nd leg: +2");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Exit 3 filled");
        appendLog("Fill 3rd leg: +1");
        appendLog("Verify: 0 placed");
        appendLog("Verify: Exit 4 filled");

    }

    @Override
    protected void execute(final ContingencyController cif, final TestLogger helper) {
        final Side buysell = Side.BUY;
        // ri is applied below as a tick count to the trigger price, and oi is passed as the offset
        // of every leg.
        final int ri = -30;
        final int oi = -20;

        // Fill sizes for each leg in turn, matching the leg quantities 1, 2 and 1.
        final int pq1a = 1;
        final int pq2a = 2;
        final int pq3 = 1;

        final boolean iceberg = false;

        // At each stage N, exqN is the exit fill and pqN the placed quantity, and their sum is
        // always the total 4 (0+4, 1+3, 3+1, 4+0). tqN is set equal to pqN, and the unplaced
        // argument is 0 throughout, which matches the iceberg flag being off.
        final int exq1 = 0;
        final int pq1 = 4;
        final int tq1 = pq1;

        final int exq2 = 1;
        final int pq2 = 3;
        final int tq2 = pq2;

        final int exq3 = 3;
        final int pq3a = 1;
        final int tq3 = pq3a;

        final int exq4 = 4;
        final int pq4 = 0;

        // This literal is only a default and is rebuilt below. A registry slot that holds a
        // contract replaces that leg's default name, so a contract named X in slot 0 gives X -
        // 2*ECL2- + ECL3-.
        String simpleFormula = "ECL1- - 2*ECL2- + ECL3-";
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
        String thirdLegName = "ECL3-";
        Contract thirdLegContract = OrderSlotRegistry.getInstance().getSlot(2);
        if (thirdLegContract != null) {
            thirdLegName = thirdLegContract.getName();
        }
        simpleFormula = firstLegName + " - 2*" + secondLegName + " + " + thirdLegName;

        AccountDescription acc = loadAccount(cif, helper);
        if (acc == null) {
            return;
        }

        // ct1 is loaded from the whole formula string and carries the container order; ct2 to ct4
        // are the single leg contracts in formula order.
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

        Contract ct4 = loadContract(thirdLegName, cif, helper);
        if (ct4 == null) {
            return;
        }

        // Create leg orders
        LegSpec leg1 = new LegSpec(this, ct2, Side.BUY, acc, 1, 1, 1, oi, OrderType.LIMIT, "ak");
        LegSpec leg2 = new LegSpec(this, ct3, Side.SELL, acc, 2, 1, 1, oi, OrderType.LIMIT, "bd");
        LegSpec leg3 = new LegSpec(this, ct4, Side.BUY, acc, 1, 1, 1, oi, OrderType.LIMIT, "ak");

        LegSpec[] legOrders = {leg1, leg2, leg3};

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

        pause();
        pause();
        pause();

        // Verification Entry1/Exit1
        if (!verifyEntryAndExit(sop1, tq1, exq1, exq1, pq1, 0, cif, helper)) {
            return;
        }

        //Verify if the order get the good values
        CVSOrder co1_1 = waitForFirstOrder(sop1, cif, helper);
        if (co1_1 == null) {
            return;
        }
        ObjectList cos1 = fetchPlacedOrders(sop1, cif, helper);
        if (cos1 == null) {
            return;
        }
        // Each placed order is compared with the leg at the same index, so the check relies on the
        // list coming back in leg order with no more entries than there are legs. Null entries are
        // skipped.
        for (int i = 0; i < cos1.size(); ++i) {
            CVSOrder order = (CVSOrder) cos1.get(i);
            if (order != null) {
                if ((order.getBuySell() != legOrders[i].side) || (order.getTotalQty() != legOrders[i].quantity)) {
                    fail("placed order does not match its leg: " + order);
                    return;
                }
            }
        }
        cos1.release();

        // Fill
        CVSOrder co1_2 = fillOrder(co1_1, pq1a, cif, helper);
        pause();
        pause();
        pause();

        if (co1_2 == null) {
            return;
        }

        // Verification Entry1/Exit2
        if (!verifyEntryAndExit(sop1, tq2, exq1, exq2, pq2, 0, cif, helper)) {
            return;
        }

        // Verify order exist and get it
        CVSOrder co2_1 = waitForFirstOrder(sop1, cif, helper);
        if (co2_1 == null) {
            return;
        }

        // Fill
        CVSOrder co2_2 = fillOrder(co2_1, pq2a, cif, helper);
        pause();
        pause();
        pause();
        if (co2_2 == null) {
            return;
        }

        // Verification Entry1/Exit3
        if (!verifyEntryAndExit(sop1, tq3, exq1, exq3, pq3a, 0, cif, helper)) {
            return;
        }

        // Verify order exist and get it (buy 1)
        CVSOrder co3_1 = waitForFirstOrder(sop1, cif, helper);
        if (co3_1 == null) {
            return;
        }

        // Fill
        CVSOrder co3_2 = fillOrder(co3_1, pq3, cif, helper);
        pause();
        pause();
        pause();
        if (co3_2 == null) {
            return;
        }

        // Verification Entry1/Exit4
        if (!verifyEntryAndExit(sop1, pq4, exq1, exq4, pq4, 0, cif, helper)) {
            return;
        }

        //Verify order is completed
        if (!verifyStatus(sop1, OrderState2.COMPLETED, cif, helper)) {
            return;
        }

        succeed("passed");
    }
}
