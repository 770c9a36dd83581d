/*
 * Runs one spread-legger test case against a ContingencyController. It resolves three leg
 * contracts and the spread formula built from their names, then creates a Buy spread contingency
 * with one limit leg per formula term and checks that 4 units are placed across the legs. It then
 * fills 1 unit of the first placed order and expects 3 placed and 1 executed. Finally it cancels
 * the last order in the placed list and expects the contingency to end in DELETED. Any helper that
 * returns null or false ends execute early, and only the full path reaches succeed.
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

public class CancelLastScenario extends SpreadLeggerScenario {

    /** Constructor – registers name and steps for report. */

    public CancelLastScenario() {
        // The name and steps registered here only label the report; nothing in execute checks them
        // against the run.
        super("C - fill the first placed order, cancel the last placed order");
        addStep("Placed formula: ECL1- - 2*ECL2- + ECL3-");
        addStep("Verify: 4 placed (Buy 1, Sell 2, Buy 1");
        addStep("Fill 1st leg: +1");
        addStep("Verify: 3 placed (Sell 2, Buy 1)");
        addStep("Verify: Exit 1 filled");
        addStep("Cancel last placed order");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String formulaPattern = "ECL1- - 2*ECL2- + ECL3-";
        String leg1Pattern = "ECL1-";
        // Each leg name comes from the matching OrderSlotRegistry slot (0, 1, 2) when that slot is
        // set. An empty slot keeps the default pattern, so with no slots filled the resolved
        // formula is "ECL1- - 2*ECL2- + ECL3-".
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

        // The spread formula is rebuilt from the resolved leg names, so it names the same
        // contracts that are loaded for the legs below.
        String resolvedFormula = leg1Pattern + " - 2*" + leg2Pattern + " + " + leg3Pattern;
        Side spreadSide = Side.BUY;
        int contingencyPriceOffset = -30;
        int legPriceOffset = -20;
        boolean triggerEntry = false;

        // The expected quantities follow from the leg sizes: 1 + 2 + 1 = 4 placed and 0 executed.
        // One unit filled on the first leg moves this to 3 placed and 1 executed.
        int qty1InitialExec = 0;
        int qtyFill1 = 1;
        int qty1InitialPlaced = 4;
        int qty1StepPartialExec = 1;
        int qty1StepPartialPlaced = 3;

        // Resolve account & contracts
        AccountDescription accountDesc = loadAccount(controller, logger);
        if(accountDesc == null) {
            return;
        }
        // The spread contract is loaded from the whole formula; its prices and tick size set the
        // contingency price. The three leg contracts are loaded separately, and a null from any of
        // these lookups stops the run.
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
        // Leg sides follow the formula signs: the positive terms buy and the 2*ECL2 term sells,
        // with a size of 2 to match its coefficient.
        LegSpec leg2Spec = new LegSpec(this, contract_2, Side.SELL, accountDesc,
                2, 1, 1, legPriceOffset, OrderType.LIMIT, "bd");

        LegSpec leg3Spec = new LegSpec(this, contract_3, Side.BUY, accountDesc,
                1, 1, 1, legPriceOffset, OrderType.LIMIT, "ak");
        // The array order matters, because the placed-order check below compares the i-th placed
        // order with legSpecs[i].
        LegSpec[] legSpecs = {leg1Spec, leg2Spec, leg3Spec};


        // Create contingency
        PriceSnapshot snapshot = loadRange(spreadSide, contract, controller, logger);
        if(snapshot == null) {
            return;
        }

        // For a Buy spread the price is the ask minus tickSize times -30, which is 30 ticks above
        // the ask. With an ask of 100.00 and a tick of 0.01 this gives 100.30.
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

        // Three pauses run between creating the contingency and the first state check.
        pause();
        pause();
        pause();

        // Verify initial state
        if(!verifyEntryAndExit(contingency, qty1InitialPlaced, 0, qty1InitialExec,
                qty1InitialPlaced, 0, controller, logger)) {
            return;
        }

        // order1 is the order that receives the first fill below.
        CVSOrder order1 = waitForFirstOrder(contingency, controller, logger);
        if(order1 == null) {
            return;
        }

        // Verify orders match specified leg configurations
        ObjectList orders = fetchPlacedOrders(contingency, controller, logger);
        if(orders == null) {
            return;
        }

        // Null entries are skipped. Any other placed order whose side or total quantity differs
        // from its leg fails the run; for example, the second order must be a Sell of 2.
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
        // The list is released once the checks are done and is not used again; the fill goes to
        // order1.
        CVSOrder filledOrder1 = fillOrder(order1, qtyFill1, controller, logger);
        pause();
        pause();
        pause();

        // The null check comes after the pauses, so the pauses run even when fillOrder returned
        // null.
        if(filledOrder1 == null) {
            return;
        }
        if (!verifyEntryAndExit(contingency, qty1StepPartialPlaced, 0, qty1StepPartialExec,
                            qty1StepPartialPlaced, 0, controller, logger)) {
            return;
        }

        // The last entry of the placed-order list after leg 1 is filled. This is the order passed
        // to cancelOrder.
        ObjectList placedOrders = fetchPlacedOrders(contingency, controller, logger);
        // A null list and a null last entry both end the run here without this method calling
        // fail.
        CVSOrder lastOrder = placedOrders == null ? null : (CVSOrder) placedOrders.last();
        if(lastOrder == null) {
            return;
        }

        if(!cancelOrder(lastOrder, controller, logger)) {
            return;
        }
        // The DELETED status is checked on the contingency as a whole, not on lastOrder.
        if(!verifyStatus(contingency, OrderState2.DELETED, controller, logger)) {
            return;
        }


        succeed("passed");
    }
}
