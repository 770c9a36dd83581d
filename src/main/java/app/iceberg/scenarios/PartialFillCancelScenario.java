/*
 * Runs a three-leg spread-legger test case that partly fills the middle leg and then cancels an
 * order. It builds a Buy spread on ECL1- - 3*ECL2- + ECL3-, with legs Buy 1, Sell 3 and Buy 1, and
 * checks that 5 units are placed. It fills the first order fully, then looks up the current first
 * order twice, filling 1 unit each time and checking counts after each fill. It then cancels the
 * order returned by a final lookup and expects DELETED. A null or false result from any helper
 * ends execute before succeed.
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
 * Shares loaders, fills, cancels and checks with the other scenarios through SpreadLeggerScenario.
 */
public class PartialFillCancelScenario extends SpreadLeggerScenario {

    /** Constructor – registers name and steps for report. */

    public PartialFillCancelScenario() {
        // The steps registered here label the report; execute does not read them.
        super("D - generate partial fills, then cancel the partially filled order");
        addStep("Placed formula: ECL1- - 3*ECL2- + ECL3-");
        addStep("Verify: 5 placed (Buy 1, Sell 3, Buy 1)");
        addStep("Fill 1st leg: +1");
        addStep("Verify: 4 placed (Sell 3, Buy 1)");
        addStep("Verify: Exit 1 filled");
        addStep("Partial fill 2nd leg: +1");
        addStep("Verify: 3 placed (Sell 2, Buy 1)");
        addStep("Verify: Exit 2 filled");
        addStep("Partial fill 2nd leg: +1");
        addStep("Verify: 2 placed (Sell 1, Buy 1)");
        addStep("Verify: Exit 3 filled");
        addStep("Cancel partially filled 2nd order");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String formulaPattern = "ECL1- - 3*ECL2- + ECL3-";
        String leg1Pattern = "ECL1-";
        // Slots 0 to 2 override the default leg names when set; with none set, the formula is
        // "ECL1- - 3*ECL2- + ECL3-".
        Contract contract1 = OrderSlotRegistry.getInstance().getSlot(0);
        if(contract1 != null) {
            leg1Pattern = contract1.getName();
        }

        String leg2Pattern = "ECL2-";
        Contract contract2 = OrderSlotRegistry.getInstance().getSlot(1);
        if(contract2 != null) {
            leg2Pattern = contract2.getName();
        }

        String leg3Pattern = "ECL3-";
        Contract contract3 = OrderSlotRegistry.getInstance().getSlot(2);
        if(contract3 != null) {
            leg3Pattern = contract3.getName();
        }

        // The spread formula is built from the resolved names so that the spread and its legs
        // refer to the same contracts.
        String resolvedFormula = leg1Pattern + " - 3*" + leg2Pattern + " + " + leg3Pattern;
        Side spreadSide = Side.BUY;

        // An offset of -50 puts the Buy price 50 ticks above the ask, 20 ticks further out than in
        // the other scenarios here.
        int contingencyPriceOffset = -50;
        int legPriceOffset = -20;
        // Both fills after the first use this 1-unit size.
        int partialFillQty = 1;

        boolean triggerEntry = false;

        // The counts follow from 1 + 3 + 1 = 5 placed. After the first fill there are 4 placed and
        // 1 executed, then 3 and 2, then 2 and 3; no count is checked after the cancel.
        int qty1InitialExec = 0;
        int qtyFill1 = 1;
        int qty1InitialPlaced = 5;
        int qty1StepPartialExec = 1;
        int qty1StepPartialPlaced = 4;
        int qty1Step1Exec = 2;
        int qty1Step1Placed = 3;
        int qty1Step2Exec = 3;
        int qty1Step2Placed = 2;

        // Resolve account & contracts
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

        // Build leg specifications
        LegSpec leg1Spec = new LegSpec(this, contract_1, Side.BUY, accountDesc,
                                      1, 1, 1, legPriceOffset, OrderType.LIMIT, "ak");
        // The middle leg sells 3 units to match its -3 coefficient, which leaves room for two
        // 1-unit partial fills.
        LegSpec leg2Spec = new LegSpec(this, contract_2, Side.SELL, accountDesc,
                                      3, 1, 1, legPriceOffset, OrderType.LIMIT, "bd");

        LegSpec leg3Spec = new LegSpec(this, contract_3, Side.BUY, accountDesc,
                                      1, 1, 1, legPriceOffset, OrderType.LIMIT, "ak");
        // The placed-order check pairs these legs with placed orders by index.
        LegSpec[] legSpecs = {leg1Spec, leg2Spec, leg3Spec};

        // Create contingency
        PriceSnapshot snapshot = loadRange(spreadSide, contract, controller, logger);
        if(snapshot == null) {
            return;
        }

        // For a Buy spread the price is the ask plus 50 ticks; an ask of 100.00 with a 0.01 tick
        // gives 100.50.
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
            return;
        }

        // order1 receives the first, full fill of 1 unit.
        CVSOrder order1 = waitForFirstOrder(contingency, controller, logger);
        if(order1 == null) {
            return;
        }

        // Verify orders match specified leg configurations
        ObjectList orders = fetchPlacedOrders(contingency, controller, logger);
        if(orders == null) {
            return;
        }

        // Each non-null placed order must match its leg's side and quantity; the second must be a
        // Sell of 3.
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

        // The list is released before the first fill and is not read again.
        orders.release();
        CVSOrder filledOrder1 = fillOrder(order1, qtyFill1, controller, logger);
        pause();
        pause();
        pause();

        if(filledOrder1 == null) {
            return;
        }
        if(!verifyEntryAndExit(contingency, qty1StepPartialPlaced, 0, qty1StepPartialExec,
                qty1StepPartialPlaced, 0,
                controller, logger)) {
            return;
        }

        // The current first order is looked up after the first fill, and it receives the first
        // partial fill.
        CVSOrder secondOrder = waitForFirstOrder(contingency, controller, logger);
        if(secondOrder == null) {
            return;
        }
        // Fill partial 2nd leg: +1
        CVSOrder filledOrder2 = fillOrder(secondOrder, partialFillQty, controller, logger);
        // Three pauses follow the first partial fill.
        pause();
        pause();
        pause();

        // A null fill result ends the run only after the pauses.
        if(filledOrder2 == null) {
            return;
        }
        // The first order is looked up again instead of reusing secondOrder, so the next fill goes
        // to whatever waitForFirstOrder returns after the partial fill.
        CVSOrder thirdOrder = waitForFirstOrder(contingency, controller, logger);
        if(thirdOrder == null) {
            return;
        }
        // After one partial unit, 3 units are expected placed and 2 executed.
        if(!verifyEntryAndExit(contingency, qty1Step1Placed, 0, qty1Step1Exec,
                qty1Step1Placed, 0,
                controller, logger)) {
            return;
        }
        // A second 1-unit fill goes to the re-fetched order.
        CVSOrder filledOrder3 = fillOrder(thirdOrder, partialFillQty, controller, logger);
        pause();
        pause();
        pause();

        if(filledOrder3 == null) {
            return;
        }
        // The order that gets cancelled is the one returned after the second partial fill.
        CVSOrder fourthOrder = waitForFirstOrder(contingency, controller, logger);
        if(fourthOrder == null) {
            return;
        }
        // With two partial units in, 2 units are expected placed and 3 executed before cancelling.
        if(!verifyEntryAndExit(contingency, qty1Step2Placed, 0, qty1Step2Exec,
                qty1Step2Placed, 0,
                controller, logger)) {
            return;
        }
        // A false result from cancelOrder ends the run before the status check.
        if(!cancelOrder(fourthOrder, controller, logger)) {
            return;
        }
        // The DELETED status is checked on the contingency, not on fourthOrder.
        if(!verifyStatus(contingency, OrderState2.DELETED, controller, logger)) {
            return;
        }


        // succeed runs only when the cancel and every check before it have passed.
        succeed("passed");
    }
}
