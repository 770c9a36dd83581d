/*
 * Runs scenario M: it places a 5-lot best-bid buy contingency one tick above the bid and checks
 * that its first order is manual. It then moves the bid and checks that the order now working is
 * manual or automated, depending on the ContingencyManager singleton's enabled flag, and that this
 * order is again one tick above the bid. No replace or fill is performed; the scenario passes once
 * the fill counts after the move still show the original quantity. Any failed step returns before
 * succeed.
 */
package CVS.bestbid.scenario;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency2.ContingencyManager;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AutoBestBidOrder;
import CVS.orderentry2.AccountDescription;

public class ManualAutomatedOrdersTest extends BaseBestBidScenario {
    /**
     * The constructor registers the title and the expected script; these strings are not read back
     * by execute.
     */
    public ManualAutomatedOrdersTest() {
        super("M - Manual/Automatic orders verification");
                
        appendLog("Create: Buy 5 @BID + 1 tick");
        appendLog("Verify if the order is manual: isManual = true");
        appendLog("Move bid: +2 ticks");
        appendLog("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
        appendLog("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
        appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        
    }

    @Override
    protected void execute(ContingencyController contingencyController, TestLogger testLogger) {
        // The primary contract's name is used when the registry has one; otherwise a fixed name is
        // used.
        String contractName = "LBR1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }
              
        Side side = Side.BUY;
        int orderQty = 5;        
        int lowPriceMenuTicks = 30;
        int highPriceMenuTicks = 30;
        int ticksAboveBid = 1;
        // addTicks 2 makes the move 1 + 2 = 3 ticks, e.g. from 100.00 to 100.03.
        int addTicks = 2;

        // Only one set of counts is needed, because the quantity never changes: (5, 5, 0) is
        // checked before and after the move.
        int entryFill1 = 5;
        int exitFill1 = 5;
        int exitFillRemaining1 = 0;
        
        // A failed load returns without succeed, as do all later failed checks.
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

        // startBid comes from a second snapshot; the descriptor uses the first snapshot's bid,
        // while the band and the first expected price use startBid.
        double startBid = pricesController.createSnapshot().getBid();

        testLogger.log("Market: current bid = " + startBid);
        // Example: a bid of 100.00 with a 0.01 tick gives limits of 99.70 and 100.30.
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

        OrderContingency contingency = createContingency(account, descriptor, contingencyController, testLogger);
        if (contingency == null)
            return;

        pause();

        pause();

        CVSOrder order = waitForFirstOrder(contingency, contingencyController, testLogger);        
        if (order == null)
            return ;
        
        // The order placed right after creation must pass verifyManual regardless of the manager's
        // flag.
        boolean verifyManualOrder = verifyManual(order, testLogger);
        if (!verifyManualOrder)
            return;

        // The expected first price is startBid plus one tick, e.g. 100.01.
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

        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill1, exitFill1, exitFillRemaining1, contingencyController, testLogger))
            return;

        testLogger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " start moving:");
        testLogger.indentIn();
        {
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

        // The bid is read after the move and the pauses, so the second price check expects, e.g.,
        // 100.03 + one tick = 100.04.
        double newStartBid = pricesController.createSnapshot().getBid();

        CVSOrder newOrder = waitForFirstOrder(contingency, contingencyController, testLogger);
        if (newOrder == null)
            return;

        boolean verifyNewOrder;
        // The manager's enabled flag selects the check: when it is set, the order after the move
        // must be manual; otherwise it must be automated.
        if (ContingencyManager.getInstance().isEnabled()) {
            verifyNewOrder = verifyManual(newOrder, testLogger);
            
        } else {
            verifyNewOrder = verifyAutomated(newOrder, testLogger);
        }
        if (!verifyNewOrder)
            return;

        double checkPrice = newOrder.getPrice();
        testLogger.log("Order placed at: " + checkPrice);

        boolean verifyExpectedPriceAfterMovingToHigherByOneTick = (targetContract.compareValues(
                checkPrice,
                PriceTicks.addTicks(targetContract, newStartBid, ticksAboveBid)) == 0);

        testLogger.log("Verify: Order placed at BID + 1 tick: " + (verifyExpectedPriceAfterMovingToHigherByOneTick ? "TRUE" : "FALSE"));

        if (!verifyExpectedPriceAfterMovingToHigherByOneTick)
            return ;

        // The counts after the move must still match the original quantity of 5, since nothing was
        // filled or replaced.
        if (!verifyEntryAndExitPlaced(contingency, 0, entryFill1, exitFill1, exitFillRemaining1, contingencyController, testLogger))
            return;


        // Only a run in which all checks pass reaches this point; cancelAll and the closing pauses
        // run only on this path.
        succeed("passed");

        pause();
        
        pricesController.cancelAll();

        pause();

        pause();

    }

}
