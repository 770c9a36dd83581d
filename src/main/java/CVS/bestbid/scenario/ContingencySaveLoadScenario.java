/*
 * Checks that a best-bid contingency survives a save and load with no fill in between. It builds a
 * buy-5 AutoBestBidOrder priced off the bid and verifies the placed price and the entry and exit
 * counts. It then moves the bid and runs the same checks again, saves the contingency to an
 * XmlNode and loads a new contingency from it. After the load, the working order must still sit
 * one tick above the latest bid, and the counts must equal the values from before the save. Any
 * helper that returns null or false ends execute before succeed.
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
import CVS.xml.XmlNode;

/**
 * G - create the contingency, then move bid, save and load
 */
public class ContingencySaveLoadScenario extends BaseBestBidScenario {

    /**
     * The constructor records the step list; the post-load steps repeat the pre-save ones because
     * nothing fills in between.
     */
    public ContingencySaveLoadScenario() {
        super("G - create the contingency, then move bid, save and load");
        appendLog("Create: Buy 5 @BID + 1 tick");
        appendLog("Verify: Order placed at BID + 1 tick");
        appendLog("Move bid: +2 ticks");
        appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Save");
        appendLog("Load");
        appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal prefix is used only when the registry has no primary contract.
        String lbr1Name = "LBR1-";
        Contract lbr1 = OrderSlotRegistry.getInstance().getPrimary();
        if (lbr1 != null) {
            lbr1Name = lbr1.getName();
        }

        Side side = Side.BUY;
        int quantity = 5;
        int bidBottomOffsetTicks = 30;
        int bidTopOffsetTicks = 30;
        int bidOffsetTicks = 1;
        int bidToMoveTicks = 2;
        // Every check in this scenario passes the same four values: 5, 0, 5 and 0.
        int exitQuantity = quantity;
        int fullEntryFilled = 0;
        int fullEntryQuantity = quantity;
        int fullExitFilled = 0;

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

        // Pending prices are sent first, so the snapshot reflects them; a null snapshot stops the
        // run.
        prices.sendPending();
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) {
            return;
        }

        double currentBid = prices.createSnapshot().getBid();
        logger.log("Market: current bid = " + currentBid);
        // The band edges are set bidBottomOffsetTicks below and bidTopOffsetTicks above the
        // current bid, then rounded onto the tick grid.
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
        // The expected price is currentBid plus bidOffsetTicks, and compareValues must return 0.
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

        // The bid is read again so that the second price check expects one tick above the moved
        // bid.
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

        // A null node from the save ends the run before any load is tried.
        XmlNode xnode = saveContingency(orderContingency, controller, logger);
        if (xnode == null) {
            return;
        }
        pause();
        // orderContingency now points to the loaded contingency, so the checks that follow verify
        // the rebuilt object.
        orderContingency = loadContingency(xnode, controller, logger);
        if (orderContingency == null) {
            return;
        }
        pause();

        // The bid is read again after the load, so the expected price follows the market at that
        // moment.
        currentBid = prices.createSnapshot().getBid();

        // The working order is fetched from the loaded contingency instead of reusing the one read
        // before the save.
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

        // The same 5, 0, 5 and 0 as before the save confirm that the load kept the quantities
        // unchanged.
        if (!verifyEntryAndExitPlaced(orderContingency, fullEntryQuantity, fullEntryFilled,
                exitQuantity, fullExitFilled, controller, logger)) {
            return;
        }

        // cancelAll runs only after succeed; any early return skips it.
        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
