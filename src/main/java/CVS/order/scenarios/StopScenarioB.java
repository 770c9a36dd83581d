/*
 * Drives a sell STOP order through a partial fill, a price replace and the attachment of an OCO
 * trailing-stop-or-split exit, then checks the contingency's quantities after a further fill,
 * after a market excursion and after a cancel. execute runs the inherited helpers in a fixed
 * sequence, and every checked null or false result returns early without calling succeed. All
 * order and exit prices come from the single snapshot pr taken before the first order, while pc
 * moves the simulated market afterwards. Each fill or replace returns the CVSOrder that the next
 * step acts on.
 */
package CVS.order.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.OcoTrailingStopOrSplitExit;

public class StopScenarioB extends OcoExitDescriptorBase {
    public StopScenarioB() {
        // The title and step texts describe, in order, the actions and checks that execute
        // performs, and the numbers in them match the constants in execute, so changing one needs
        // the other changed too.
        super("STOP - B - attach to replaced partial filled order, then fill order, then move market, then cancel order");
        addStep("Order: Sell 20 @BID - 50 ticks STOP");
        addStep("Fill: +2");
        addStep("Replace: @BID - 60 ticks");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
        addStep("Verify: Buy 18 placed (6 + 12)");
        addStep("Verify: Buy 18 STOP unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 placed (6 + 12)");
        addStep("Verify: Buy 15 STOP unplaced");
        addStep("Verify: Buy 3 STOP placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -5 ticks");
        addStep("Move market closer: +5 ticks");
        addStep("Verify: Buy 18 placed (6 + 12)");
        addStep("Verify: Buy 15 STOP unplaced");
        addStep("Verify: Buy 3 STOP placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Cancel");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Fallback name, used only when the registry has no primary contract; otherwise the
        // primary contract's name is resolved again through loadContract below.
        String contractName = "ECL1-";
        final Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }
        final Side orderSide = Side.SELL;
        final int qty = 20;
        final int fillQty = 2;
        final int fillQty1 = 3;
        final int stopTicks = 50;
        final int entryTicks = 60;
        final int exitTicks1 = 170;
        final int exitTicks2 = 150;
        final int exitTicks3 = 170;
        // Expected quantities, passed to verifyEntryAndExit in groups of five; at the later checks
        // the fourth argument is built as verifyQty13 + verifyQty14, and the repeated 18 equals
        // the 20-lot order less the first 2-lot fill.
        final int verifyQty5 = 18;
        final int verifyQty6 = 0;
        final int verifyQty7 = 0;
        final int verifyQty8 = 18;
        final int verifyQty9 = 18;
        final int verifyQty10 = 18;
        final int verifyQty11 = 3;
        final int verifyQty12 = 0;
        final int verifyQty13 = 18;
        final int verifyQty14 = 3;
        final int verifyQty15 = 15;
        if (loadAccount(controller, logger) == null) return;
        final Contract contract1 = loadContract(contractName, controller, logger);
        if (contract1 == null) return;
        final PricesController pc = loadPricesController(orderSide, contract1, controller, logger);
        if (pc == null) return;
        // pr is taken after sendPending and is the only snapshot used for prices; the later
        // createSnapshot calls only feed log lines.
        pc.sendPending();
        final PriceSnapshot pr = pc.createSnapshot();
        if (pr == null) return;
        // For SELL the stop sits below the bid: with bid 70.00 and tick 0.01, 70.00 - 0.01 * 50 =
        // 69.50; a BUY would place it above the ask.
        final CVSOrder order1 = placeOrder(orderSide, qty, contract1, (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * stopTicks : pr.getDisplayBid() - contract1.getTickSize() * stopTicks), OrderType.STOP, controller, logger);
        if (order1 == null) return;
        final CVSOrder order2 = fillOrder(order1, fillQty, controller, logger);
        if (order2 == null) return;
        // The replace moves the partly filled stop to 60 ticks below the bid (69.40 in the example
        // above), and order3 is the order that the attach, the second fill and the cancel all
        // target.
        final CVSOrder order3 = replaceOrderPrice(order2, (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * entryTicks : pr.getDisplayBid() - contract1.getTickSize() * entryTicks), controller, logger);
        if (order3 == null) return;
        // For SELL the first price is 170 ticks above the ask and the next two are 150 and 170
        // ticks below the bid; with ask 70.01, bid 70.00 and tick 0.01 that gives 71.71, 68.50 and
        // 68.30.
        final OcoTrailingStopOrSplitExit ocoFilter = createStandardDescriptor(order3, (orderSide == Side.BUY ? pr.getDisplayBid() - contract1.getTickSize() * exitTicks1 : pr.getDisplayAsk() + contract1.getTickSize() * exitTicks1), (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * exitTicks2 : pr.getDisplayBid() - contract1.getTickSize() * exitTicks2), (orderSide == Side.BUY ? pr.getDisplayAsk() + contract1.getTickSize() * exitTicks3 : pr.getDisplayBid() - contract1.getTickSize() * exitTicks3), pr.getLast());
        if (ocoFilter == null) return;
        final OrderContingency order4 = attachContingency(ocoFilter, order3, controller, logger);
        if (order4 == null) return;
        if (!verifyEntryAndExit(order4, verifyQty5, verifyQty6, verifyQty7, verifyQty8, verifyQty9, controller, logger)) return;
        // The returned order is not kept, because the remaining steps only read order4 and cancel
        // order3.
        if (fillOrder(order3, fillQty1, controller, logger) == null) return;
        pause();
        // The fourth expected value is 18 + 3 = 21, and 15 is the 18 still unentered less the 3
        // just filled.
        if (!verifyEntryAndExit(order4, verifyQty10, verifyQty11, verifyQty12, verifyQty13 + verifyQty14, verifyQty15, controller, logger)) return;
        pause();
        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " start moving:");
        // The market drops by entryTicks (60), moves 5 single steps further, comes back 5 and then
        // rises 60, so the net move is -60 - 5 + 5 + 60 = 0.
        pc.adjustPrices(0 - entryTicks);
        pause();
        pause();
        logger.indentIn();
        logger.log("Market moved near entry order level, " + entryTicks + " ticks. mkt = " + pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
        for (int n = 0; n < 5; n++) {
            // Two pauses separate each single-step move from the snapshot that is logged for it.
            pc.adjustPrices(-1);
            pause();
            pause();
            logger.log("Market moved away 1 tick. mkt = " + pc.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");
        }
        for (int n = 0; n < 5; n++) {
            pc.adjustPrices(1);
            pause();
            pause();
            logger.log("Market moved closer 1 tick. mkt = " + pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
        }
        pause();
        pause();
        pc.adjustPrices(0 + entryTicks);
        pause();
        pause();
        logger.log("Market moved closer " + entryTicks + " ticks. mkt = " + pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
        logger.indentOut();
        logger.log("Market: mkt = " + pc.createSnapshot().getLast() + " stop moving.");
        pause();
        pause();
        // With a net move of zero and no new fill, the same values as after the 3-lot fill are
        // checked again.
        if (!verifyEntryAndExit(order4, verifyQty10, verifyQty11, verifyQty12, verifyQty13 + verifyQty14, verifyQty15, controller, logger)) return;
        pause();
        // Cancelling the entry order must leave the contingency in the DELETED state.
        if (!cancelOrder(order3, controller, logger)) return;
        if (!verifyStatus(order4, OrderState2.DELETED, controller, logger)) return;
        succeed("passed");
        // Reached only after succeed; any early return above skips cancelAll.
        pc.cancelAll();
        pause();
        pause();
    }
}
