/*
 * Runs scenario L: a best-bid buy contingency for 5 lots, pegged one tick above the bid, is
 * created on the primary or fallback contract. The scenario moves the bid and checks that the
 * order follows it. It then replaces the order's price with one 3 ticks under the current bid,
 * keeping the quantity, and verifies the fill counts. It then moves the bid again, expects the
 * order back at one tick above the new bid, fills 5 and expects a complete fill. Each helper's
 * null or false result returns at once, so only a run in which every step succeeds reaches
 * succeed.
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
 * L - create the contingency, then move bid, replace with a lower price, move bid, complete fill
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
 *    with: Buy 5 @BID - 3 tick
 * in
 * Verify: Buy 5 order @ 3 ticks below latest best bid
 * Verify: Entry 0 / 5 filled
 * Verify: Exit  0 / 5 filled
 * out
 * Move bid: +1 tick
 * in
 * Verify: Buy 5 order @ 1 tick above latest best bid
 * Verify: Entry 0 / 5 filled
 * Verify: Exit 0 / 5 filled
 * out
 * Fill: +5
 * in
 * Verify: Entry 0 / 5 filled
 * Verify: Exit  5 / 5 filled
 * Verify: COMPLETE FILLED
 * out
 */
public class ContingencyReplaceLowerPriceTest extends BaseBestBidScenario {
    /**
     * The constructor only names the scenario and appends its expected script through appendLog;
     * execute's checks do not read these strings.
     */
    public ContingencyReplaceLowerPriceTest() {
        super("L - create the contingency, then move bid, replace with a lower price, move bid, complete fill");
        
        appendLog("Create: Buy 5 @BID + 1 tick");
        appendLog("Verify: Order placed at BID + 1 tick");
        appendLog("Move bid: +1 ticks");
        appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Replace: Buy 5 @BID + 1 tick");
        appendLog("   with: Buy 5 @BID - 3 tick");
        appendLog("Verify: Buy 5 order @ 3 ticks below latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Move bid: +1 ticks");
        appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Fill: +5");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 5 / 5 filled");
        appendLog("Verify: COMPLETE FILLED");
        
    }

    @Override
    protected void execute(ContingencyController contingencyController, TestLogger testLogger) {
        // The registry's primary contract, when present, supplies the name that loadContract uses;
        // otherwise a fixed name is used.
        String contractName = "LBR1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }
              
        Side side = Side.BUY;
        // The quantity stays at 5 throughout: modifiedQty equals orderQty because this scenario
        // replaces the price only, and the final fill uses modifiedQty.
        int orderQty = 5;
        int modifiedQty = 5; 
        // modifiedAsk is the number of ticks below the current bid at which the replaced price is
        // set.
        int modifiedAsk = 3;
        // These define a band 30 ticks either side of the starting bid that becomes the
        // descriptor's price limits.
        int lowPriceMenuTicks = 30;
        int highPriceMenuTicks = 30;
        int ticksAboveBid = 1;
        int addTicks = 1;

        // All fill expectations use 5: stages 1 and 3 expect (5, 5, 0) and stage 5 expects (0, 0,
        // 5) in the order they are passed.
        int entryFill1 = 5;
        int exitFill1 = 5;
        int exitFillRemaining1 = 0;
        
        int entryFill3 = 5;
        int exitFill3 = 5;
        int exitFillRemaining3 = 0;

        int entryFill5 = 0;
        int exitFillRemaining5 = 0;
        int exitFill5 = 5;

        // A failed load returns without succeed; the same early-return rule applies to every later
        // check in this method.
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

        // A second snapshot supplies startBid; the descriptor below takes its bid from the first
        // snapshot instead.
        double startBid = pricesController.createSnapshot().getBid();

        testLogger.log("Market: current bid = " + startBid);
        // Example: a bid of 100.00 with a 0.01 tick gives limits of 99.70 and 100.30, each rounded
        // to the contract tick.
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
        // A null descriptor stops the scenario before any contingency is created.
        if (descriptor == null) return ;

        OrderContingency contingency = createContingency(account, descriptor, contingencyController, testLogger);
        if (contingency == null)
            return;

        // Two pauses come before the first order is read, so that the order placed by the new
        // contingency can be picked up.
        pause();

        pause();

        CVSOrder order = waitForFirstOrder(contingency, contingencyController, testLogger);        
        if (order == null)
            return ;

        // The first order should sit one tick above startBid, e.g. 100.01 for a bid of 100.00.
        double neededPrice = PriceTicks.addTicks(
                targetContract,
                startBid,
                ticksAboveBid);

        double orderPrice = order.getPrice();
        testLogger.log("Order placed at: " + orderPrice);

        // Prices are matched with the contract's compareValues, and only a result of 0 passes.
        boolean verifyExpectedPrice = (targetContract.compareValues(orderPrice, neededPrice) == 0);

        testLogger.log("Verify: Order placed at BID + 1 tick: " + (verifyExpectedPrice ? "TRUE" : "FALSE"));

        if (!verifyExpectedPrice)
            return ;

        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill1, exitFill1, exitFillRemaining1, contingencyController, testLogger))
            return;

        testLogger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " start moving:");
        testLogger.indentIn();
        {
            // The move is ticksAboveBid + addTicks = 2 ticks, e.g. the bid goes from 100.00 to
            // 100.02.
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

        // The bid is read after the move has had time to take effect, so the expected price
        // follows the moved bid, e.g. 100.03.
        double newStartBid = pricesController.createSnapshot().getBid();

        // Asking the contingency again for its first order yields the order working after the
        // move.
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

        // The replacement price is based on the bid at this moment, not on either earlier bid
        // reading.
        double currBidPrice = pricesController.createSnapshot().getBid();

        // The price is the bid minus tickSize times 3, rounded to the tick: a bid of 100.02 with a
        // 0.01 tick gives 100.02 - 0.03 = 99.99.
        double verifyModifiedPrice = PriceTicks.roundToTick(
                targetContract,
                currBidPrice - targetContract.getTickSize() * modifiedAsk);

        testLogger.log("Order replaced at BID - 3 ticks: " + verifyModifiedPrice + ". Bid price: " + currBidPrice);

        // Only the price of the order verified above is replaced; a null result ends the scenario.
        CVSOrder replacedOrder = replaceOrderPrice(newOrder, verifyModifiedPrice, contingencyController, testLogger);
        if (replacedOrder == null)
            return ;

        pause();

        pause();

        // After the price replace the quantity is still 5, so stage 3 expects the same counts as
        // stage 1.
        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill3, exitFill3, exitFillRemaining3, contingencyController, testLogger))
            return;

        testLogger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " start moving:");
        testLogger.indentIn();
        {
            // The second move is again 2 ticks, e.g. from 100.02 to 100.04.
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

        // The bid is read after the second move; the order is expected at that bid plus one tick
        // (e.g. 100.05), not at the lower price set by the replace.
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

        // All 5 lots are filled on the order found after the second move.
        CVSOrder executedOrder = fillOrder(newOrderB, modifiedQty, contingencyController, testLogger);
        if (executedOrder == null)
            return;

        pause();
        
        // The final counts are passed as 0, 0, 5; then the contingency's status must be
        // COMPLETE_FILLED.
        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill5, exitFillRemaining5, exitFill5, contingencyController, testLogger))
            return;

        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, contingencyController, testLogger))
            return;

        // Only a run in which every check passes gets here; cancelAll and the last pauses run only
        // on this path.
        succeed("passed");

        pause();
        
        pricesController.cancelAll();

        pause();

        pause();

    }
}
