/*
 * Runs a three-leg spread-legger test case whose formula starts with a negative term. It builds a
 * Sell spread on -ECL1- + 3*ECL2- - ECL3-, with legs Sell 1, Buy 3 and Sell 1, and checks that 5
 * units are placed. It fills the current first order three times (1, 3, then 1 unit), checking
 * placed and executed counts after each fill, and expects COMPLETED at the end. A null or false
 * result from any helper ends execute without calling succeed.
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
 * Shares its helpers with the other scenarios through SpreadLeggerScenario.
 */
public class NegativeCoefficientScenario extends SpreadLeggerScenario  {

    public NegativeCoefficientScenario() {
        // The report steps are labels only and are not read by execute.
        super("B - negative coefficient at first leg");
        addStep("Placed formula: -ECL1- + 3*ECL2- - ECL3-");
        addStep("Verify: 5 placed (Sell 1, Buy 3, Sell 1)");
        addStep("Fill 1st leg: +1");
        addStep("Verify: 4 placed (Buy 3, Sell 1)");
        addStep("Verify: Exit 1 filled");
        addStep("Fill 2nd leg: +3");
        addStep("Verify: Sell 1 placed");
        addStep("Verify: Exit 4 filled");
        addStep("Fill 3rd leg: +1");
        addStep("Verify: 0 placed");
        addStep("Verify: Exit 5 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Configuration
        String formulaPattern = "-ECL1- + 3*ECL2- - ECL3-";
        String leg1Pattern = "ECL1-";
        // Slots 0 to 2 supply the leg names when set; with no slots, the formula resolves to
        // "-ECL1- + 3*ECL2- - ECL3-".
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

        // The leading minus is added as a literal, so the first resolved name is written without
        // its own sign.
        String resolvedFormula = "-" + leg1Pattern + " + 3*" + leg2Pattern + " - " + leg3Pattern;
        // This is the only scenario here with a Sell spread, so the price below takes the bid
        // branch.
        Side spreadSide = Side.SELL;
        int contingencyPriceOffset = -30;
        int legPriceOffset = -20;
        boolean triggerEntry = false;

        // The totals follow from the leg sizes 1 + 3 + 1 = 5. Fills of 1, 3 and 1 move placed from
        // 5 to 4, 1 and 0, and executed from 0 to 1, 4 and 5.
        int qty1InitialExec = 0;
        int qtyFill1 = 1;
        int qty1InitialPlaced = 5;
        int qty1StepPartialExec = 1;
        int qtyFill2 = 3;
        int qty1StepPartialPlaced = 4;
        int qty1Step1Exec = 4;
        int qtyFill3 = 1;
        int qty1Step1Placed = 1;
        int qty1FinalExec = 5;
        int qty1FinalPlaced = 0;


        // Resolve account & contracts
        AccountDescription accountDesc = loadAccount(controller, logger);
        // A null account stops the run before any contract is loaded.
        if(accountDesc == null) {
            return;
        }
        // The spread contract is loaded from the full formula, including its leading minus.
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
        LegSpec leg1Spec = new LegSpec(this, contract_1, Side.SELL, accountDesc,
                1, 1, 1, legPriceOffset, OrderType.LIMIT, "bd");
        // Leg sides follow the formula signs: the negative terms sell and +3*ECL2- buys 3.
        LegSpec leg2Spec = new LegSpec(this, contract_2, Side.BUY, accountDesc,
                3, 1, 1, legPriceOffset, OrderType.LIMIT, "ak");

        LegSpec leg3Spec = new LegSpec(this, contract_3, Side.SELL, accountDesc,
                1, 1, 1, legPriceOffset, OrderType.LIMIT, "bd");
        // The placed-order check pairs these legs with placed orders by index.
        LegSpec[] legSpecs = {leg1Spec, leg2Spec, leg3Spec};


        // Create contingency
        PriceSnapshot snapshot = loadRange(spreadSide, contract, controller, logger);
        if(snapshot == null) {
            return;
        }

        // For a Sell spread the price is the bid plus tickSize times -30, which is 30 ticks below
        // the bid. With a bid of 100.00 and a tick of 0.01 this gives 99.70.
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

        // order1 receives the first fill.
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
        // Buy of 3.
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
        // The placed-order list is released before filling and is not used again.
        CVSOrder filledOrder1 = fillOrder(order1, qtyFill1, controller, logger);
        pause();
        pause();
        pause();
        
        // The null check follows the pauses, so the pauses run even if fillOrder returned null.
        if(filledOrder1 == null) {
            return;
        }
        // After the first leg is filled, 4 units are expected placed and 1 executed.
        if(!verifyEntryAndExit(contingency, qty1StepPartialPlaced, 0, qty1StepPartialExec,
                qty1StepPartialPlaced, 0,
                controller, logger)) {
            return;
        }

        // The current first order is looked up again; the expected 3-unit fill below is applied to
        // it in one call.
        CVSOrder order2 = waitForFirstOrder(contingency, controller, logger);
        if(order2 == null) {
            return;
        }
        // Fill 2nd leg: +3
        CVSOrder filledOrder2 = fillOrder(order2, qtyFill2, controller, logger);
        // Three pauses follow the 3-unit fill.
        pause();
        pause();
        pause();
        
        if(filledOrder2 == null) {
            return;
        }
        // With 1 + 3 units filled, 1 unit is expected placed and 4 executed.
        if(!verifyEntryAndExit(contingency, qty1Step1Placed, 0, qty1Step1Exec,
                qty1Step1Placed, 0,
                controller, logger)) {
            return;
        }
        CVSOrder order3 = waitForFirstOrder(contingency, controller, logger);
        if(order3 == null) {
            return;
        }
        // Fill 3rd leg: +1
        CVSOrder filledOrder3 = fillOrder(order3, qtyFill3, controller, logger);
        // Three pauses follow the fill of the last unit.
        pause();
        pause();
        pause();
        
        if(filledOrder3 == null) {
            return;
        }
        // All 5 units must be executed, with none left placed.
        if(!verifyEntryAndExit(contingency, qty1FinalPlaced, 0, qty1FinalExec,
                qty1FinalPlaced, 0,
                controller, logger)) {
            return;
        }
        // The contingency must reach COMPLETED once every leg is filled.
        if(!verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) {
            return;
        }
        // succeed is reached only after every check above has passed.
        succeed("passed");
    }
}
