/*
 * Checks that a best-bid contingency, saved before its order fills, can be loaded back and reach a
 * complete fill. It builds a buy-5 AutoBestBidOrder priced off the bid and verifies the placed
 * price, then moves the bid and verifies it again. It then saves the contingency to an XmlNode,
 * fully fills the working order and loads a contingency from that node. The loaded contingency
 * replaces the original in orderContingency, and the final quantity and status checks run against
 * it. Any helper that returns null or false ends execute before succeed.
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
import CVS.xml.XmlNode;

/**
 * H - create the contingency, then move bid, save, fill placed, load
 */
public class ContingencySaveFillLoadScenario extends BaseBestBidScenario {

    /**
     * The constructor records the step list that execute follows. Quantity 5, a 1-tick offset and
     * a 2-tick move appear here and as locals below.
     */
    public ContingencySaveFillLoadScenario() {
        super("H - create the contingency, then move bid, save, fill placed, load");
        appendLog("Create: Buy 5 @BID + 1 tick");
        appendLog("Verify: Order placed at BID + 1 tick");
        appendLog("Move bid: +2 ticks");
        appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 0 / 5 filled");
        appendLog("Save");
        appendLog("Fill placed: +5");
        appendLog("Load");
        appendLog("Verify: Entry 0 / 5 filled");
        appendLog("Verify: Exit 5 / 5 filled");
        appendLog("Verify: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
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
        int exitQuantity = quantity;
        // exitQuantityFilled holds the full 5, which is the exit filled count the post-load check
        // expects once the whole order has filled.
        int exitQuantityFilled = quantity;
        int fullEntryQuantity = quantity;
        int fullExitFilled = 0;
        // Through the chain fullExitFilled, saveExitFilled, loadExitFilled, all three hold 0.
        int saveExitFilled = fullExitFilled;
        int loadEntryFilled = 0;
        int loadExitFilled = saveExitFilled;
        int loadExitQuantity = 0;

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

        prices.sendPending();
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) {
            return;
        }

        // The bid is taken from a fresh snapshot, and the band edges built from it are rounded
        // onto the contract's tick grid before they go into the descriptor.
        double currentBid = prices.createSnapshot().getBid();
        logger.log("Market: current bid = " + currentBid);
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
        double orderPrice = order.getPrice();
        logger.log("Order placed at: " + orderPrice);
        // The expected price is the bid read before creation plus bidOffsetTicks; compareValues
        // must return 0 for the check to pass.
        double expectedPrice = PriceTicks.addTicks(contract, currentBid, bidOffsetTicks);
        int priceCompare = contract.compareValues(orderPrice, expectedPrice);
        if (priceCompare != 0) {
            logger.log("Verify: Order placed at BID + 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at BID + 1 tick: TRUE");

        // saveExitFilled is 0 here, which is the value the sibling scenarios pass as
        // fullEntryFilled in this slot.
        if (!verifyEntryAndExitPlaced(orderContingency, fullEntryQuantity, saveExitFilled,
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

        // The bid is read again after the pauses, so the next price check follows the moved bid.
        currentBid = prices.createSnapshot().getBid();

        order = waitForFirstOrder(orderContingency, controller, logger);
        if (order == null) {
            return;
        }
        orderPrice = order.getPrice();
        logger.log("Order placed at: " + orderPrice);
        expectedPrice = PriceTicks.addTicks(contract, currentBid, bidOffsetTicks);
        priceCompare = contract.compareValues(orderPrice, expectedPrice);
        if (priceCompare != 0) {
            logger.log("Verify: Order placed at BID + 1 tick: FALSE");
            return;
        }
        logger.log("Verify: Order placed at BID + 1 tick: TRUE");

        if (!verifyEntryAndExitPlaced(orderContingency, fullEntryQuantity, saveExitFilled,
                exitQuantity, fullExitFilled, controller, logger)) {
            return;
        }

        // The save comes before the fill, so the node holds the contingency with nothing filled; a
        // null node ends the run.
        XmlNode xnode = saveContingency(orderContingency, controller, logger);
        if (xnode == null) {
            return;
        }
        pause();

        // The fill covers the full quantity of 5 on the order found after the bid move.
        order = fillOrder(order, quantity, controller, logger);
        if (order == null) {
            return;
        }

        // From here on, every check uses the contingency rebuilt from the node and not the
        // original object.
        orderContingency = loadContingency(xnode, controller, logger);
        if (orderContingency == null) {
            return;
        }
        pause();

        // Values go by position: 0, 0, 0 and 5, in the slots that the earlier checks fill with 5,
        // 0, 5 and 0.
        if (!verifyEntryAndExitPlaced(orderContingency, loadEntryFilled, loadExitFilled,
                loadExitQuantity, exitQuantityFilled, controller, logger)) {
            return;
        }
        // The status check comes only after the quantities match, and it requires COMPLETE_FILLED.
        if (!verifyStatus(orderContingency, OrderState2.COMPLETE_FILLED, controller, logger)) {
            return;
        }

        // cancelAll runs only on the passing path, after succeed.
        succeed("passed");

        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
