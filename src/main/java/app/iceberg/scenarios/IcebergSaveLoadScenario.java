/*
 * Checks that an iceberg spread-legger order survives being saved to XML and loaded back while one
 * of its child orders is partly filled in between. Leg 1 buys 6 in slices of 2 and leg 2 sells 7
 * in slices of 3. execute builds and submits the container, fills the first leg's slice, saves the
 * contingency, fills 2 lots of the second leg's 3-lot slice, and then loads the XML into a new
 * contingency. From then on every fill and check goes through the loaded contingency, which must
 * report the fill made after the save. The run ends with a COMPLETED status check.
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
import CVS.xml.XmlNode;

public class IcebergSaveLoadScenario extends SpreadLeggerScenario {

    public IcebergSaveLoadScenario() {
        super("Iceberg - J - trigger a save, partially fill the next placed order, then load");
        appendLog("Placed formula: 6*ECL1- - 7*ECL2-");
        appendLog("Icebergs: leg 1 - 6(2), leg 2  - 7(3)");
        appendLog("Verify: 5 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Fill 1st leg increment 1: +2");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Verify: Exit 2 filled");
        appendLog("Save");
        appendLog("Partial fill 2nd leg increment 1: +2");
        appendLog("Load");
        appendLog("Verify: 1 placed");
        appendLog("Verify: 8 unplaced");
        appendLog("Verify: Exit 4 filled");
        appendLog("Partial fill 2nd leg increment 1: +1");
        appendLog("Verify: 5 placed");
        appendLog("Verify: 3 unplaced");
        appendLog("Verify: Exit 5 filled");
        appendLog("Fill 1st leg increment 2: +2");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 3 unplaced");
        appendLog("Verify: Exit 7 filled");
        appendLog("Fill 2nd leg increment 2: +3");
        appendLog("Verify: 3 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 10 filled");
        appendLog("Fill 1st leg increment 3: +2");
        appendLog("Verify: 1 placed");
        appendLog("Verify: 0 unplaced");
        appendLog("Verify: Exit 12 filled");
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

        // pq2a (2) is the partial fill made between save and load, and pq3 (1) is the rest of that
        // 3-lot slice. Both are reused later for fills of the same size.
        final int pq2a = 2;
        final int pq3 = 1;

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
        // quantity and tq = pq + uq. tq + exq is the full 13 at every stage: 13+0, 11+2, 9+4, 8+5,
        // 6+7, 3+10, 1+12, 0+13.
        final int exq1 = 0;
        final int pq1 = 5;
        final int pq1a = 2;
        final int uq1 = 8;
        final int tq1 = pq1 + uq1;

        final int exq2 = 2;
        final int pq2 = 3;
        final int uq2 = 8;
        final int tq2 = pq2 + uq2;

        // The stage right after the load. Exit 4 is leg 1's 2 plus the 2 lots filled after the
        // save, so the loaded contingency has to account for that fill. One lot of the 3-lot slice
        // stays placed, and 8 stay unplaced.
        final int exq4 = 4;
        final int pq4 = 1;
        final int uq4 = 8;
        final int tq4 = pq4 + uq4;

        final int exq5 = 5;
        // Once the second leg's first slice completes, the next slice of each leg is placed: 2 + 3
        // = 5, leaving 3 unplaced.
        final int pq5 = 5;
        final int pq5a = 2;
        final int uq5 = 3;
        final int tq5 = pq5 + uq5;

        final int exq6 = 7;
        final int pq6 = 3;
        final int pq6a = 3;
        final int uq6 = 3;
        final int tq6 = pq6 + uq6;

        final int exq7 = 10;
        final int pq7 = 3;
        final int pq7a = 2;
        final int uq7 = 0;
        final int tq7 = pq7 + uq7;

        final int exq8 = 12;
        final int pq8 = 1;
        final int pq8a = 1;
        final int uq8 = 0;
        final int tq8 = pq8 + uq8;

        final int exq9 = 13;
        final int pq9 = 0;
        final int uq9 = 0;
        final int tq9 = 0;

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

        // The first placed order is the one the plan fills with 2 as the first leg's opening
        // slice.
        CVSOrder co1_1 = (CVSOrder) cos1.first();
        if (co1_1 == null) {
            return;
        }
        cos1.release();

        if (!verifyEntryAndExit(sop1, tq1, exq1, exq1, pq1, uq1, cif, helper)) {
            return;
        }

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
        // Refresh local cached version of orders
        CVSOrder co2_1 = waitForFirstOrder(sop1, cif, helper);
        if (co2_1 == null) {
            return;
        }

        // Serialize
        XmlNode xml_1 = saveContingency(sop1, cif, helper);
        if (xml_1 == null) {
            return;
        }

        //Let loading of "a" order in the test case
        pause();
        // Fill
        CVSOrder co2_2 = fillOrder(co2_1, pq2a, cif, helper);

        pause();
        pause();
        pause();
        if (co2_2 == null) {
            return;
        }

        // De-serialize
        OrderContingency sop2 = loadContingency(xml_1, cif, helper);
        if (sop2 == null) {
            return;
        }
        //Let loading of "b" order in the test case

        pause();
        pause();
        pause();

        // Expects a total of 9, exit 4, 1 placed and 8 unplaced. The reloaded order therefore has
        // to include the 2 lots filled after the save.
        if (!verifyEntryAndExit(sop2, tq4, exq1, exq4, pq4, uq4, cif, helper)) {
            return;
        }

		//Verify order
        //Refresh local cache version of C order
        CVSOrder co2_3 = waitForFirstOrder(sop2, cif, helper);
        if (co2_3 == null) {
            return;
        }

        // Fill
        CVSOrder co2_4 = fillOrder(co2_3, pq3, cif, helper);
        pause();
        pause();
        pause();
        pause();
        pause();
        if (co2_4 == null) {
            return;
        }

        //Let loading new child order
        if (!verifyEntryAndExit(sop2, tq5, exq1, exq5, pq5, uq5, cif, helper)) {
            return;
        }

        //Refresh local cache version of C order
        CVSOrder co2_5 = waitForFirstOrder(sop2, cif, helper);
        if (co2_5 == null) {
            return;
        }

        // Fill
        CVSOrder co2_6 = fillOrder(co2_5, pq5a, cif, helper);
        pause();
        pause();
        pause();
        if (co2_6 == null) {
            return;
        }

        //Verify if a child order is pending
        if (!verifyEntryAndExit(sop2, tq6, exq1, exq6, pq6, uq6, cif, helper)) {
            return;
        }

        //Verify C order
        //Refresh local cache version of C order
        CVSOrder co2_7 = waitForFirstOrder(sop2, cif, helper);
        if (co2_7 == null) {
            return;
        }
        // Fill
        CVSOrder co2_8 = fillOrder(co2_7, pq6a, cif, helper);
        pause();
        pause();
        pause();
        pause();
        pause();
        if (co2_8 == null) {
            return;
        }

        //Verify if a child order is pending
        if (!verifyEntryAndExit(sop2, tq7, exq1, exq7, pq7, uq7, cif, helper)) {
            return;
        }

		//Verify order
        //Refresh local cache version of C order
        CVSOrder co2_9 = waitForFirstOrder(sop2, cif, helper);
        if (co2_9 == null) {
            return;
        }

        // Fill
        CVSOrder co2_10 = fillOrder(co2_9, pq2a, cif, helper);
        pause();
        pause();
        pause();
        if (co2_10 == null) {
            return;
        }

        //Verify if a child order is pending
        if (!verifyEntryAndExit(sop2, tq8, exq1, exq8, pq8, uq8, cif, helper)) {
            return;
        }

		//Verify order
        //Refresh local cache version of C order
        CVSOrder co2_11 = waitForFirstOrder(sop2, cif, helper);
        if (co2_11 == null) {
            return;
        }

        // Fill
        CVSOrder co2_12 = fillOrder(co2_11, pq3, cif, helper);
        pause();
        pause();
        pause();
        if (co2_12 == null) {
            return;
        }

        //Verify if a child order is pending
        if (!verifyEntryAndExit(sop2, tq9, exq1, exq9, pq9, uq9, cif, helper)) {
            return;
        }
        //Verify order is completed
        if (!verifyStatus(sop2, OrderState2.COMPLETED, cif, helper)) {
            return;
        }

        succeed("passed");
    }
}
