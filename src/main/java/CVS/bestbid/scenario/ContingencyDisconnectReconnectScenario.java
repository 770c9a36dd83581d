/*
 * Runs one best-bid contingency check from start to finish. It builds a buy-5 AutoBestBidOrder
 * priced off the bid, places it through the controller and moves the simulated bid, then
 * disconnects, partially fills the working order and reconnects. Each step uses a
 * BaseBestBidScenario helper whose null or false result ends execute early, so succeed is reached
 * only when every check has passed. All prices come from one PricesController, and its snapshot is
 * read again after each market change so that each expected price follows the latest bid. The same
 * OrderContingency object is checked before the disconnect and after the reconnect.
 */
package CVS.bestbid.scenario;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AutoBestBidOrder;
import CVS.orderentry2.AccountDescription;

/**
 * F - create the contingency, then move bid, disconnect, partial fill placed, reconnect
 */
public class ContingencyDisconnectReconnectScenario extends BaseBestBidScenario {

    /**
     * The constructor passes the scenario title and records the step list. execute uses the same
     * figures as locals, so a quantity or offset changed here must also be changed there.
     */
    public ContingencyDisconnectReconnectScenario() {
        super("F - create the contingency, then move bid, disconnect, partial fill placed, reconnect");
        appendLog("Create: Buy 5 @BID + 1 tick");
        appendLog("Verify: Order placed at BID + 1 tick");
        appendLog("Move bid: +2 ticks");
        appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Disconnect");
        appendLog("Partial fill placed: +2");
        appendLog("Reconnect");
        appendLog("Verify: Buy 3 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 2 / 5 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal prefix is used only when the registry has no primary contract; otherwise
        // loadContract looks up the primary contract's name.
        String lbr1Name = "LBR1-";
        Contract lbr1 = OrderSlotRegistry.getInstance().getPrimary();
        if (lbr1 != null) {
            lbr1Name = lbr1.getName();
        }

        Side side = Side.BUY;
        int quantity = 5;
        int partialFillQuantity = 2;
        int bidBottomOffsetTicks = 30;
        int bidTopOffsetTicks = 30;
        int bidOffsetTicks = 1;
        int bidToMoveTicks = 2;
        int exitQuantity = quantity;
        int fullEntryFilled = 0;
        int fullEntryQuantity = quantity;
        int fullExitFilled = 0;
        // With 5 ordered and 2 filled while disconnected, 3 remain on both entry and exit, and
        // those 2 are the exit filled count expected after the reconnect.
        int remainingEntryQuantity = quantity - partialFillQuantity;
        int remainingExitQuantity = quantity - partialFillQuantity;
        int partiallyFilledExitQuantity = partialFillQuantity;

        AccountDescription account = loadAccount(controller, logger);
        if (account == null) {
            return;
        }

        Contract contract = loadContract(lbr1Name, controller, logger);
        if (contract == null) {
            return;
        }

        PricesController prices = loadPricesController(side, contract, controller, logger);
        if (prices == null) {
            return;
        }

        // Pending prices are sent before the snapshot is taken, so the bid read next includes
        // them; a null snapshot ends the run.
        prices.sendPending();
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) {
            return;
        }

        double currentBid = prices.createSnapshot().getBid();
        logger.log("Market: current bid = " + currentBid);
        // The descriptor's price band runs from bidBottomOffsetTicks below to bidTopOffsetTicks
        // above the current bid, and each edge is rounded onto the contract's tick grid.
        double lowEdge = PriceTicks.subtractTicks(contract, currentBid, bidBottomOffsetTicks);
        lowEdge = PriceTicks.roundToTick(contract, lowEdge);
        double highEdge = PriceTicks.addTicks(contract, currentBid, bidTopOffsetTicks);
        highEdge = PriceTicks.roundToTick(contract, highEdge);

        AutoBestBidOrder descriptor = createDescriptor(
                account,
                quantity,
                contract,
                snapshot.getBid(),
                lowEdge,
                highEdge,
                bidOffsetTicks);
        if (descriptor == null) {
            return;
        }

        OrderContingency orderContingency = createContingency(account, descriptor, controller, logger);
        if (orderContingency == null) {
            return;
        }

        pause();
        pause();

        CVSOrder order = waitForFirstOrder(orderContingency, controller, logger);
        if (order == null) {
            return;
        }
        double firstOrderPrice = order.getPrice();
        logger.log("Order placed at: " + firstOrderPrice);
        // The expected price is currentBid plus bidOffsetTicks; any compareValues result other
        // than 0 fails the check and stops the run.
        double firstExpectedPrice = PriceTicks.addTicks(contract, currentBid, bidOffsetTicks);
        int priceCompare = contract.compareValues(firstOrderPrice, firstExpectedPrice);
        if (priceCompare != 0) {
            logger.log("Verify: Order placed at BID + 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at BID + 1 tick: TRUE");

        if (!verifyEntryAndExitPlaced(orderContingency, fullEntryQuantity, fullEntryFilled,
                exitQuantity, fullExitFilled, controller, logger)) {
            return;
        }

        logger.log("Market: bid = " + prices.createSnapshot().getBid() + " start moving:");
        logger.indentIn();
        // adjustBid receives bidOffsetTicks + bidToMoveTicks, so 1 + 2 = 3 ticks.
        int bidToMove = bidOffsetTicks + bidToMoveTicks;
        prices.adjustBid(bidToMove);

        pause();
        pause();
        logger.log("Bid moved in " + bidToMove + " ticks. bid = " + prices.createSnapshot().getBid() +
                ". Order replaced - create new best bid.");
        logger.indentOut();
        logger.log("Market: bid = " + prices.createSnapshot().getBid() + " stop moving.");

        pause();
        pause();

        // The bid is read again after the move, so the second check expects one tick above the
        // moved bid and not the starting bid.
        currentBid = prices.createSnapshot().getBid();

        order = waitForFirstOrder(orderContingency, controller, logger);
        if (order == null) {
            return;
        }
        double secondOrderPrice = order.getPrice();
        logger.log("Order placed at: " + secondOrderPrice);
        double secondExpectedPrice = PriceTicks.addTicks(contract, currentBid, bidOffsetTicks);
        priceCompare = contract.compareValues(secondOrderPrice, secondExpectedPrice);
        if (priceCompare != 0) {
            logger.log("Verify: Order placed at BID + 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at BID + 1 tick: TRUE");

        if (!verifyEntryAndExitPlaced(orderContingency, fullEntryQuantity, fullEntryFilled,
                exitQuantity, fullExitFilled, controller, logger)) {
            return;
        }

        // The disconnect comes only after the contingency has been verified at the moved bid, so
        // the fill lands on the re-priced order.
        if (!disconnect(controller, logger)) {
            return;
        }
        pause();

        // If the partial fill fails, the scenario still reconnects before it returns so the
        // controller is not left disconnected; the result of that reconnect is not checked.
        order = fillOrder(order, partialFillQuantity, controller, logger);
        if (order == null) {
            reconnect(controller, logger);
            return;
        }

        if (!reconnect(controller, logger)) {
            return;
        }

        pause();
        currentBid = prices.createSnapshot().getBid();

        // The working order is looked up again after the reconnect instead of reusing the one read
        // before the disconnect.
        order = waitForFirstOrder(orderContingency, controller, logger);
        if (order == null) {
            return;
        }
        double orderPrice = order.getPrice();
        double expectedPrice = PriceTicks.addTicks(contract, currentBid, bidOffsetTicks);
        priceCompare = contract.compareValues(orderPrice, expectedPrice);
        if (priceCompare != 0) {
            logger.log("Verify: Order placed at BID + 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at BID + 1 tick: TRUE");

        // Values go by position: 3, 0, 3 and 2, in the slots that the earlier checks fill with 5,
        // 0, 5 and 0.
        if (!verifyEntryAndExitPlaced(orderContingency, remainingEntryQuantity, fullEntryFilled,
                remainingExitQuantity, partiallyFilledExitQuantity, controller, logger)) {
            return;
        }

        // cancelAll runs only after succeed, so every early return leaves the placed prices in
        // place.
        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }

}
