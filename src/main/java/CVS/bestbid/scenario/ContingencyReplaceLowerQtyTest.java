/*
 * Runs scenario K: it creates a best-bid buy contingency for 5 lots pegged one tick above the bid,
 * moves the bid and checks that the order follows it. It then replaces the order's quantity with
 * 3, moves the bid again and checks the price once more. Finally it fills 3 and expects the
 * contingency to reach a complete fill. Account, contract, prices controller, descriptor and
 * contingency are each loaded or created in turn, and each step needs the result of the one before
 * it. Any null result or failed check returns immediately, so only a run in which all steps
 * succeed reaches succeed.
 */
package CVS.bestbid.scenario;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AutoBestBidOrder;
import CVS.orderentry2.AccountDescription;

/**
 * K. Create the contingency, then move bid, replace to a lower qty, move bid, complete fill
 * in
 * Verify: Order placed at BID + 1 tick
 * out
 * Move bid: +1 tick
 * in
 * Verify: Buy 5 order @ 1 tick above latest best bid
 * Verify: Entry 0 / 5 filled
 * Verify: Exit  0 / 5 filled
 * out
 * Replace: Buy 5 @BID + 1 tick
 *    with: Buy 3 @BID + 1 tick
 * in
 * Verify: Buy 3 order @ 1 tick above latest best bid
 * Verify: Entry 0 / 3 filled
 * Verify: Exit  0 / 3 filled
 * out
 * Move bid: +1 tick
 * in
 * Verify: Buy 3 order @ 1 tick above latest best bid
 * Verify: Entry 0 / 3 filled
 * Verify: Exit 0 / 3 filled
 * out
 * Fill: +3
 * in
 * Verify: Entry 0 / 3 filled
 * Verify: Exit  3 / 3 filled
 * Verify: COMPLETE FILLED
 * out
 */
public class ContingencyReplaceLowerQtyTest extends BaseBestBidScenario {
    /**
     * The title goes to the base class and the script lines are appended for display; the checks
     * themselves are driven by execute's local values.
     */
    public ContingencyReplaceLowerQtyTest() {
        super("K - create the contingency, then move bid, replace to a lower qty, move bid, complete fill");
        
        appendLog("Create: Buy 5 @BID + 1 tick");
        appendLog("Verify: Order placed at BID + 1 tick");
        appendLog("Move bid: +1 ticks");
        appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Replace: Buy 5 @BID + 1 tick");
        appendLog("   with: Buy 3 @BID + 1 tick");
        appendLog("Verify: Buy 3 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 0 / 3 filled");
        appendLog("Move bid: +1 ticks");
        appendLog("Verify: Buy 3 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 0 / 3 filled");
        appendLog("Fill: +3");
        appendLog("Verify: Entry 0 / 3 filled");
        appendLog("Verify: Exit 3 / 3 filled");
        appendLog("Verify: COMPLETE FILLED");
        
    }

    @Override
    protected void execute(ContingencyController contingencyController, TestLogger testLogger) {
        // The fixed name is a fallback used only when OrderSlotRegistry has no primary contract.
        String contractName = "LBR1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }

        Side side = Side.BUY;
        // orderQty 5 is the first quantity and modifiedQty 3 the quantity after the replace; the
        // final fill uses 3, so 3 is what must complete the contingency.
        int orderQty = 5;
        int modifiedQty = 3;
        // These define a band 30 ticks below and above the starting bid, which is passed to the
        // descriptor as its limits.
        int lowPriceMenuTicks = 30;
        int highPriceMenuTicks = 30;
        int ticksAboveBid = 1;
        int addTicks = 1;

        // Stage 1 expects (5, 5, 0) before the replace, stage 3 expects (3, 3, 0) after it, and
        // stage 5 expects (0, 0, 3) after the fill, in the order the calls pass them.
        int entryFill1 = 5;
        int exitFill1 = 5;
        int exitFillRemaining1 = 0;
        
        int entryFill3 = 3;
        int exitFill3 = 3;
        int exitFillRemaining3 = 0;

        int entryFill5 = 0;
        int exitFillRemaining5 = 0;
        int exitFill5 = 3;

        // A null from any loader ends the scenario without succeed; later checks behave the same
        // way on failure.
        AccountDescription account = loadAccount(contingencyController, testLogger);
        if (account == null)
            return;

        Contract targetContract = loadContract(contractName, contingencyController, testLogger);
        if (targetContract == null)
            return;

        PricesController pricesController = loadPricesController(side, targetContract, contingencyController, testLogger);
        if (pricesController == null)
            return;
        pricesController.sendPending();
        
        PriceSnapshot priceSnapshot = pricesController.createSnapshot();
        if (priceSnapshot == null)
            return;

        // startBid comes from a new snapshot, separate from priceSnapshot, whose bid seeds the
        // descriptor.
        double startBid = pricesController.createSnapshot().getBid();

        testLogger.log("Market: current bid = " + startBid);
        // For a bid of 100.00 and a tick of 0.01, the limits are 99.70 and 100.30, both rounded to
        // the tick.
        double lowPriceLimit = PriceTicks.roundToTick(targetContract,
                PriceTicks.subtractTicks(targetContract, startBid, lowPriceMenuTicks));
        double highPriceLimit = PriceTicks.roundToTick(targetContract,
                PriceTicks.addTicks(targetContract, startBid, highPriceMenuTicks));

        AutoBestBidOrder descriptor = createDescriptor(
                account,
                orderQty,
                targetContract,
                priceSnapshot.getBid(),
                lowPriceLimit,
                highPriceLimit,
                ticksAboveBid);
        if (descriptor == null) return ;

        // The contingency built from the descriptor is the object every later step reads its
        // orders and fill counts from.
        OrderContingency contingency = createContingency(account, descriptor, contingencyController, testLogger);
        if (contingency == null)
            return;

        // Pausing twice before reading the first order is meant to let the contingency place that
        // order first.
        pause();

        pause();

        CVSOrder order = waitForFirstOrder(contingency, contingencyController, testLogger);        
        if (order == null)
            return ;

        // The first expected price is startBid plus one tick, e.g. 100.01.
        double neededPrice = PriceTicks.addTicks(
                targetContract,
                startBid,
                ticksAboveBid);

        double orderPrice = order.getPrice();
        testLogger.log("Order placed at: " + orderPrice);

        boolean verifyExpectedPrice = (targetContract.compareValues(orderPrice, neededPrice) == 0);

        testLogger.log("Verify: Order placed at BID + 1 tick: " + (verifyExpectedPrice ? "TRUE" : "FALSE"));

        if (!verifyExpectedPrice)
            return ;

        // Before the replace, the counts reflect the original quantity of 5.
        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill1, exitFill1, exitFillRemaining1, contingencyController, testLogger))
            return;

        testLogger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " start moving:");
        testLogger.indentIn();
        {
            // The bid is moved by 1 + 1 = 2 ticks, e.g. from 100.00 to 100.02.
            int asks = ticksAboveBid + addTicks;
            pricesController.adjustBid(asks);

            pause();

            pause();

            testLogger.log("Bid moved in " + asks + " ticks. bid = " + pricesController.createSnapshot().getBid() + ". Order replaced - create new best bid.");
        }
        testLogger.indentOut();

        testLogger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " stop moving.");

        pause();

        pause();

        // The expected price uses the bid read after the move, so a bid of 100.02 means the order
        // should be at 100.03.
        double newStartBid = pricesController.createSnapshot().getBid();

        // The order is fetched again because the contingency is expected to have a new working
        // order after the bid moved.
        CVSOrder newOrder = waitForFirstOrder(contingency, contingencyController, testLogger);
        if (newOrder == null)
            return;

        double checkPrice = newOrder.getPrice();
        testLogger.log("Order placed at: " + checkPrice);

        boolean verifyExpectedPriceAfterMovingToHigherByOneTick = (targetContract.compareValues(
                checkPrice,
                PriceTicks.addTicks(targetContract, newStartBid, ticksAboveBid)) == 0);

        testLogger.log("Verify: Order placed at BID + 1 tick: " + (verifyExpectedPriceAfterMovingToHigherByOneTick ? "TRUE" : "FALSE"));

        if (!verifyExpectedPriceAfterMovingToHigherByOneTick)
            return ;

        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill1, exitFill1, exitFillRemaining1, contingencyController, testLogger))
            return;

        pause();

        // The replace changes only the quantity, lowering it to 3; a null result stops the
        // scenario.
        CVSOrder replacedOrder = replaceOrderQty(newOrder, modifiedQty, contingencyController, testLogger);
        if (replacedOrder == null)
            return;

        pause();

        pause();

        // After the replace, both entry and exit are expected to show the new quantity of 3.
        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill3, exitFill3, exitFillRemaining3, contingencyController, testLogger))
            return;

        testLogger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " start moving:");
        testLogger.indentIn();
        {
            // The second move is another 2 ticks, e.g. from 100.02 to 100.04.
            int asks = ticksAboveBid + addTicks;
            pricesController.adjustBid(asks);

            pause();

            pause();

            testLogger.log("Bid moved in " + asks + " ticks. bid = " + pricesController.createSnapshot().getBid() + ". Order replaced - create new best bid.");
        }
        testLogger.indentOut();

        testLogger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " stop moving.");

        pause();

        pause();

        // This fresh bid sets the final expected price, e.g. 100.04 plus one tick gives 100.05.
        double newStartBidB = pricesController.createSnapshot().getBid();

        CVSOrder newOrderB = waitForFirstOrder(contingency, contingencyController, testLogger);
        if (newOrderB == null)
            return;

        double checkPriceB = newOrderB.getPrice();
        testLogger.log("Order placed at: " + checkPriceB);

        boolean verifyExpectedPriceAfterMovingToHigherByOneTickB = (targetContract.compareValues(
                checkPriceB,
                PriceTicks.addTicks(targetContract, newStartBidB, ticksAboveBid)) == 0);

        testLogger.log("Verify: Order placed at BID + 1 tick: " + (verifyExpectedPriceAfterMovingToHigherByOneTickB ? "TRUE" : "FALSE"));

        if (!verifyExpectedPriceAfterMovingToHigherByOneTickB)
            return ;

        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill3, exitFill3, exitFillRemaining3, contingencyController, testLogger))
            return;

        pause();

        // The fill goes to the order found after the second move and uses the reduced quantity of
        // 3.
        CVSOrder executedOrder = fillOrder(newOrderB, modifiedQty, contingencyController, testLogger);
        if (executedOrder == null)
            return;

        pause();
        
        // The final counts are passed as 0, 0, 3, and the COMPLETE_FILLED status check follows.
        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill5, exitFillRemaining5, exitFill5, contingencyController, testLogger))
            return;

        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, contingencyController, testLogger))
            return;

        // Reached only when every step has passed; cancelAll cleanup runs only on this path.
        succeed("passed");

        pause();
        
        pricesController.cancelAll();

        pause();

        pause();

    }
}
