/*
 * Runs a four-leg spread-legger test case with a disconnect and reconnect in the middle. It builds
 * a Buy spread on ZC1- - ZC2- - ZC3- + ZC4- with one unit per leg and checks that 4 units are
 * placed. It then fills each leg's current first order one unit at a time, checking placed and
 * executed counts after every fill, and expects COMPLETED at the end. The second order is captured
 * before the disconnect and filled after the reconnect, so that fill uses a reference obtained on
 * the earlier connection. A null or false result from any helper ends execute before succeed.
 */
package app.iceberg.scenarios;

import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * Shares its loaders, fill, verification and connection helpers with the other scenarios through
 * SpreadLeggerScenario.
 */
public class DisconnectReconnectScenario extends SpreadLeggerScenario {

    /** Constructor – registers name and steps for report. */

    public DisconnectReconnectScenario() {
        // The registered steps are report text only; execute performs the same sequence but does
        // not read them.
        super("E - trigger a disconnect/reconnect after the first fill");
        addStep("Placed formula: ZC1- - ZC2- - ZC3- + ZC4-");
        addStep("Verify: 4 placed (Buy 1, Sell 1, Sell 1, Buy 1)");
        addStep("Fill 1st leg: +1");
        addStep("Verify: 3 placed (Sell 1, Sell 1, Buy 1)");
        addStep("Verify: Exit 1 filled");
        addStep("Disconnect");
        addStep("Reconnect");
        addStep("Fill 2nd leg: +1");
        addStep("Verify: 2 placed (Sell 1, Buy 1)");
        addStep("Verify: Exit 2 filled");
        addStep("Fill 3rd leg: +1");
        addStep("Verify: Sell 1 placed");
        addStep("Verify: Exit 3 filled");
        addStep("Fill 4th leg: +1");
        addStep("Verify: 0 placed");
        addStep("Verify: Exit 4 filled");
    }

    /** Execute the test steps. */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String formulaPattern = "ZC1- - ZC2- - ZC3- + ZC4-";
        String leg1Pattern = "ZC1-";
        // Slots 0 to 3 supply the four leg names when set, and empty slots keep the ZC defaults.
        // With all slots empty, the formula below is "ZC1- - ZC2- - ZC3- + ZC4-".
        Contract contract1 = OrderSlotRegistry.getInstance().getSlot(0);
        if(contract1 != null) {
            leg1Pattern = contract1.getName();
        }

        String leg2Pattern = "ZC2-";
        Contract contract2 = OrderSlotRegistry.getInstance().getSlot(1);
        if(contract2 != null) {
            leg2Pattern = contract2.getName();
        }

        String leg3Pattern = "ZC3-";
        Contract contract3 = OrderSlotRegistry.getInstance().getSlot(2);
        if(contract3 != null) {
            leg3Pattern = contract3.getName();
        }

        String leg4Pattern = "ZC4-";
        Contract contract4 = OrderSlotRegistry.getInstance().getSlot(3);
        if(contract4 != null) {
            leg4Pattern = contract4.getName();
        }

        // The spread formula is built from the resolved names, so the spread and its legs refer to
        // the same contracts.
        String resolvedFormula = leg1Pattern + " - " + leg2Pattern + " - " + leg3Pattern + " + " + leg4Pattern;
        Side spreadSide = Side.BUY;
        int contingencyPriceOffset = -30;
        int legPriceOffset = -20;
        boolean triggerEntry = false;

        // Each fill is 1 unit, so the placed count falls 4, 3, 2, 1, 0 while the executed count
        // rises 0, 1, 2, 3, 4. Each Step pair holds one point on that path.
        int qty1InitialExec = 0;
        int qtyFill1 = 1;
        int qty1InitialPlaced = 4;
        int qty1StepPartialExec = 1;
        int qtyFill2 = 1;
        int qty1StepPartialPlaced = 3;
        int qty1Step1Exec = 2;
        int qtyFill3 = 1;
        int qty1Step1Placed = 2;
        int qty1Step2Exec = 3;
        int qtyFill4 = 1;
        int qty1Step2Placed = 1;
        int qty1Step3Exec = 4;
        int qty1Step3Placed = 0;


        // Each loader result is checked for null before the next one runs, so a missing account or
        // contract stops the run with no orders placed.
        AccountDescription accountDesc = loadAccount(controller, logger);
        if(accountDesc == null) {
            return;
        }
        Contract contract = loadContract(resolvedFormula, controller, logger);
        if(contract == null) {
            return;
        }

        Contract contract_1 = loadContract(leg1Pattern, controller, logger);
        if(contract_1 == null) {
            return;
        }

        Contract contract_2 = loadContract(leg2Pattern, controller, logger);
        if(contract_2 == null) {
            return;
        }

        Contract contract_3 = loadContract(leg3Pattern, controller, logger);
        if(contract_3 == null) {
            return;
        }

        Contract contract_4 = loadContract(leg4Pattern, controller, logger);
        if(contract_4 == null) {
            return;
        }

        // Build leg specifications
        LegSpec leg1Spec = new LegSpec(this, contract_1, Side.BUY, accountDesc,
                1, 1, 1, legPriceOffset, OrderType.LIMIT, "ak");
        // The two negative terms become Sell legs of one unit each, and the two positive terms
        // become Buy legs.
        LegSpec leg2Spec = new LegSpec(this, contract_2, Side.SELL, accountDesc,
                1, 1, 1, legPriceOffset, OrderType.LIMIT, "bd");
        LegSpec leg3Spec = new LegSpec(this, contract_3, Side.SELL, accountDesc,
                1, 1, 1, legPriceOffset, OrderType.LIMIT, "bd");
        LegSpec leg4Spec = new LegSpec(this, contract_4, Side.BUY, accountDesc,
                1, 1, 1, legPriceOffset, OrderType.LIMIT, "ak");
        // This order must match the order of the placed-order list, since the check below pairs
        // them by index.
        LegSpec[] legSpecs = {leg1Spec, leg2Spec, leg3Spec, leg4Spec};


        // Create contingency
        PriceSnapshot snapshot = loadRange(spreadSide, contract, controller, logger);
        if(snapshot == null) {
            return;
        }

        // With a Buy spread the price is the ask plus 30 ticks (the ask minus tickSize times -30);
        // for example, an ask of 50.00 with a 0.25 tick gives 57.50.
        SpreadLeggerDescriptor desc = buildOrderParams(spreadSide, contract,
                spreadSide == Side.BUY
                        ? snapshot.getAsk() - contract.getTickSize() * contingencyPriceOffset
                        : snapshot.getBid() + contract.getTickSize() * contingencyPriceOffset,
                triggerEntry, legSpecs);
        if(desc == null) {
            return;
        }

        OrderContingency contingency = createContingency(accountDesc, desc, controller, logger);
        if(contingency == null) {
            return;
        }

        // Three pauses separate creating the contingency from the first count check.
        pause();
        pause();
        pause();

        // Verify initial state
        if(!verifyEntryAndExit(contingency, qty1InitialPlaced, 0, qty1InitialExec,
                qty1InitialPlaced, 0,
                controller, logger)) {
            // Before anything is filled, 4 units must be placed and none executed.
            return;
        }

        // order1 is the order that receives the first fill.
        CVSOrder order1 = waitForFirstOrder(contingency, controller, logger);
        if(order1 == null) {
            return;
        }
        // Verify orders match specified leg configurations
        ObjectList orders = fetchPlacedOrders(contingency, controller, logger);
        // A null list ends the run. Otherwise, each non-null placed order must have the side and
        // quantity of its leg, so the first must be a Buy of 1 and the second a Sell of 1.
        if(orders == null) {
            return;
        }

        for (int i = 0; i < orders.size(); i++) {
            CVSOrder o = (CVSOrder) orders.get(i);
            if(o == null) {
                continue;
            }
            if(o.getBuySell() != legSpecs[i].side || o.getTotalQty() != legSpecs[i].quantity) {
                fail("placed order does not match its leg: " + o);
                return;
            }
        }

        // Fill 1st leg: +1
        orders.release();
        // The placed-order list is released before the first fill and is not read again in this
        // method.
        CVSOrder filledOrder1 = fillOrder(order1, qtyFill1, controller, logger);
        pause();
        pause();
        pause();

        // fillOrder's result is checked only after the three pauses.
        if(filledOrder1 == null) {
            return;
        }
        // After one unit on the first leg, 3 units are expected placed and 1 executed.
        if(!verifyEntryAndExit(contingency, qty1StepPartialPlaced, 0, qty1StepPartialExec,
                qty1StepPartialPlaced, 0,
                controller, logger)) {
            return;
        }

        // order2 is taken from the contingency before disconnecting, and this same reference is
        // filled after the reconnect.
        CVSOrder order2 = waitForFirstOrder(contingency, controller, logger);
        if(order2 == null) {
            return;
        }
        // A failed disconnect or reconnect stops the run; the later fills run only after both
        // calls return true.
        if(!disconnect(controller, logger)) {
            return;
        }

        pause();
        if(!reconnect(controller, logger)) {
            return;
        }
        // Three pauses follow the reconnect before the next fill, matching the spacing used after
        // each fill.
        pause();
        pause();
        pause();

        // The second leg is filled through the order reference captured before the disconnect.
        CVSOrder filledOrder2 = fillOrder(order2, qtyFill2, controller, logger);
        pause();
        pause();
        pause();
        
        if(filledOrder2 == null) {
            return;
        }
        // Two fills in: 2 units placed and 2 executed.
        if(!verifyEntryAndExit(contingency, qty1Step1Placed, 0, qty1Step1Exec,
                qty1Step1Placed, 0,
                controller, logger)) {
            return;
        }

        // The next first order is looked up again instead of reusing order2.
        CVSOrder order3 = waitForFirstOrder(contingency, controller, logger);
        if(order3 == null) {
            return;
        }

        CVSOrder filledOrder3 = fillOrder(order3, qtyFill3, controller, logger);
        pause();
        pause();
        pause();
        
        if(filledOrder3 == null) {
            return;
        }
        // Three fills in: 1 unit placed and 3 executed.
        if(!verifyEntryAndExit(contingency, qty1Step2Placed, 0, qty1Step2Exec,
                qty1Step2Placed, 0,
                controller, logger)) {
            return;
        }

        CVSOrder order4 = waitForFirstOrder(contingency, controller, logger);
        if(order4 == null) {
            return;
        }

        // The last remaining order is filled for its single unit.
        CVSOrder filledOrder4 = fillOrder(order4, qtyFill4, controller, logger);
        pause();
        pause();
        pause();
        
        if(filledOrder4 == null) {
            return;
        }
        // With every leg filled, 0 units placed and 4 executed are expected.
        if(!verifyEntryAndExit(contingency, qty1Step3Placed, 0, qty1Step3Exec,
                qty1Step3Placed, 0,
                controller, logger)) {
            return;
        }
        // The contingency must reach COMPLETED once all four legs are filled.
        if(!verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) {
            return;
        }

        succeed("passed");
    }
}
