/*
 * Tests that a profitable-exit contingency attached to a filled position can be saved, have its
 * exit order changed, and be reloaded against the same position with the changes kept. A 3-lot
 * sell is filled, the exit is attached to the first position entry, and the placed exit order is
 * resized to 2 and repriced before the save. After the save, it is resized to 5, filled by 1 and
 * resized to 1. The contingency loaded from the saved XML is then verified, filled by 1 more and
 * must reach COMPLETE_FILLED. Every checked helper result that is null or false returns before
 * succeed.
 */
package CVS.q.u.J.a.a.position;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.algo.ProfitableExit;
import CVS.xml.XmlNode;

public class PositionScenarioE extends ProfitableExitScenario {
    public PositionScenarioE() {
        super("POS - E - attach to position, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load");
        addStep("Position: Sold 3 @ASK + 100 ticks");
        addStep("Attach: Buy 3 @BID + 120 ticks");
        addStep("Verify: Buy 3");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Replace: Buy 3 @BID + 120");
        addStep("   with: Buy 2 @BID + 120");
        addStep("Verify: Buy 2");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 2 filled");
        addStep("Replace: Buy 2 @BID + 120");
        addStep("   with: Buy 2 @BID + 115");
        addStep("Verify: Buy 2");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 2 filled");
        addStep("Save");
        addStep("Replace: Buy 2 @BID + 115");
        addStep("   with: Buy 5 @BID + 115");
        addStep("Partial Fill Placed: +1");
        addStep("Replace: Buy 5 @BID + 115");
        addStep("   with: Buy 1 @BID + 115");
        addStep("Load");
        addStep("Verify: Buy 1");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 1 / 2 filled");
        addStep("Fill Placed: +1");
        addStep("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        final Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }
        final Side orderSide = Side.SELL;
        final int qty = 3;
        final int fillQty = 1;
        // ticks prices the entry, profitTicks the first exit price and repl the repriced exit.
        final int ticks = 100;
        final int profitTicks = 120;
        final int fillQty1 = 2;
        final int repl = 115;
        final int fillQty2 = 5;
        final int fillQty3 = 1;
        final int fillQty4 = 1;
        final int verifyQty5 = 0;
        final int verifyQty6 = 3;
        final int verifyQty7 = 3;
        final int verifyQty8 = 0;
        final int verifyQty9 = 0;
        final int verifyQty10 = 3;
        final int verifyQty11 = 2;
        final int verifyQty12 = 0;
        final int verifyQty13 = 0;
        final int verifyQty14 = 3;
        final int verifyQty15 = 2;
        final int verifyQty16 = 0;
        final int verifyQty17 = 0;
        final int verifyQty18 = 3;
        final int verifyQty19 = 1;
        final int verifyQty20 = 1;
        final int verifyQty21 = 0;
        final int verifyQty22 = 3;
        final int verifyQty23 = 0;
        final int verifyQty24 = 2;
        if (loadAccount(controller, logger) == null) return;
        final Contract contract1 = loadContract(contractName, controller, logger);
        if (contract1 == null) return;
        final PriceSnapshot pr = loadRange(orderSide, contract1, controller, logger);
        if (pr == null) return;
        // For SELL: ask 70.01 and tick 0.01 give 70.01 + 1.00 = 71.01.
        final CVSOrder order1 = placeOrder(orderSide, qty, contract1, (orderSide == Side.BUY ? pr.getDisplayBid() - contract1.getTickSize() * ticks : pr.getDisplayAsk() + contract1.getTickSize() * ticks), controller, logger);
        if (order1 == null) return;
        // The full qty of 3 is filled here; fillQty (1) is used later for the partial fill of the
        // exit.
        final CVSOrder order2 = fillOrder(order1, qty, controller, logger);
        if (order2 == null) return;
        pause();
        // For SELL the exit is priced at bid - 120 ticks: 70.00 - 1.20 = 68.80 with the numbers
        // above.
        final ProfitableExit ocoFilter = createStandardDescriptor(order2, (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * profitTicks : pr.getDisplayBid() - contract1.getTickSize() * profitTicks));
        if (ocoFilter == null) return;
        pause();
        final ObjectList openPositions = fetchPositions(order2, controller, logger);
        if (openPositions == null) return;
        // filledOrder is kept because the saved contingency is later loaded against this same
        // position.
        final FilledOrder filledOrder = ((FilledOrder) openPositions.first());
        final OrderContingency order3 = attachContingency(ocoFilter, filledOrder, controller, logger);
        if (order3 == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(order3, verifyQty5, verifyQty6, verifyQty7, verifyQty8, controller, logger)) return;
        // The placed exit order is fetched from the contingency so it can be replaced directly;
        // each replace then acts on the order returned by the previous one.
        final CVSOrder order4 = waitForFirstOrder(order3, controller, logger);
        if (order4 == null) return;
        // Quantity 3 becomes 2, which the next check expects as 0, 3, 2, 0.
        final CVSOrder order5 = replaceOrderQty(order4, fillQty1, controller, logger);
        if (order5 == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(order3, verifyQty9, verifyQty10, verifyQty11, verifyQty12, controller, logger)) return;
        // The exit is repriced to bid - 115 ticks, 68.85 with bid 70.00 and tick 0.01.
        final CVSOrder order6 = replaceOrderPrice(order5, (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * repl : pr.getDisplayBid() - contract1.getTickSize() * repl), controller, logger);
        if (order6 == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(order3, verifyQty13, verifyQty14, verifyQty15, verifyQty16, controller, logger)) return;
        // The saved XmlNode records the contingency at quantity 2 and 115 ticks, before the
        // following changes.
        final XmlNode order7 = saveContingency(order3, controller, logger);
        if (order7 == null) return;
        pause();
        // These three steps change the live exit after the save: quantity 2 becomes 5, 1 lot
        // fills, and quantity 5 becomes 1.
        final CVSOrder order8 = replaceOrderQty(order6, fillQty2, controller, logger);
        if (order8 == null) return;
        pause();
        final CVSOrder order9 = fillOrder(order8, fillQty, controller, logger);
        if (order9 == null) return;
        pause();
        if (replaceOrderQty(order9, fillQty3, controller, logger) == null) return;
        pause();
        // Loads the saved state onto the same position; the check then expects 0, 3, 1, 1, which
        // reflects the fill and resize made after the save.
        final OrderContingency order11 = loadContingencyForAccount(order7, filledOrder, controller, logger);
        if (order11 == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(order11, verifyQty17, verifyQty18, verifyQty19, verifyQty20, controller, logger)) return;
        // The reloaded contingency's first order is fetched again, because the fill must go to the
        // order it now tracks.
        final CVSOrder order12 = waitForFirstOrder(order11, controller, logger);
        if (order12 == null) return;
        // 1 lot filled before the load plus 1 now gives 2, matching verifyQty24 and the exit
        // quantity of 2 that was saved.
        if (fillOrder(order12, fillQty4, controller, logger) == null) return;
        pause();
        if (!verifyEntryAndExitPlaced(order11, verifyQty21, verifyQty22, verifyQty23, verifyQty24, controller, logger)) return;
        if (!verifyStatus(order11, OrderState2.COMPLETE_FILLED, controller, logger)) return;
        succeed("passed");
    }
}
