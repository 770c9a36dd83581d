/*
 * Runs a scripted scenario in which a partly filled, repriced 12-lot limit sell gets a buy
 * scale-out for 10 that is built by increments. After a parent fill of 3 the contingency is saved
 * and loaded back straight away. Then 2 lots of the loaded contingency's placed exits are filled.
 * The final check requires those fills to change the exit counts while the entry fill stays at 3.
 * Each step's result feeds the next through ScaleOutTest helpers that share the controller and
 * logger.
 */
package CVS.orderflow.tests;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.FixedSplitQuantity;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

public class LmtAttachFillSaveLoadFillPlaced extends ScaleOutTest {
    /**
     * Only the title and the planned steps are recorded here. execute holds its own expected
     * counts.
     */
    public LmtAttachFillSaveLoadFillPlaced() {
        super("LMT - H - attach to replaced partial filled order, then fill order, save, load, fill placed");
        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 55 ticks");
        appendLog("Attach: @BID - 50 ticks, incr qty: 4, per tick increment: 2");
        appendLog("Verify: Buy 10 placed (4 + 4 + 2)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 10 placed (4 + 4 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Save");
        appendLog("Load");
        appendLog("Verify: Buy 10 placed (4 + 4 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 8 placed (2 + 4 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fixed symbol is used only when the registry has no primary contract.
        String symbol = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            symbol = contract.getName();
        }
        Side side = Side.SELL;
        int orderQty = 12;
        // 10 is the parent's remainder after the first fill, 12 - 2.
        int totalQty = 10;
        int fillQty = 2;
        int laterFillQty = 3;
        int placedFillQty = 2;
        int exitTicks = 50;
        int replaceTicks = 55;
        // These are passed with the total of 10 to createScaleInByIncrement. The recorded plan
        // expects levels of 4 + 4 + 2.
        int incrementQty = 4;
        int incrementTicks = 2;
        int entryPlacedQty = 10;
        int exitPlacedQty = 10;
        int entryPlacedQtyLater = 10;
        int entryFilledQty = 3;
        int exitPlacedQtyLater = 10;
        int entryPlacedQtyFinal = 10;
        // The entry fill stays at 3 because no parent fill follows the load. The placed fill of 2
        // gives exit placed 10 - 2 = 8 and exit filled 2.
        int entryFilledQtyFinal = 3;
        int exitPlacedQtyFinal = 8;
        int exitFilledQtyFinal = 2;

        // A failed step returns without succeed, so the test passes only when every step
        // completes.
        if (loadAccount(controller, logger) == null) {
            return;
        }
        contract = loadContract(symbol, controller, logger);
        if (contract == null) {
            return;
        }
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) {
            return;
        }

        // This holds a price: for a SELL, the ask plus 50 ticks, such as 100.00 + 50 × 0.25 =
        // 112.50.
        double entryTicks = side == Side.BUY
                ? prices.getDisplayBid() - contract.getTickSize() * exitTicks
                : prices.getDisplayAsk() + contract.getTickSize() * exitTicks;
        CVSOrder orderItem = placeOrder(side, orderQty, contract, entryTicks, controller, logger);
        if (orderItem == null) {
            return;
        }
        CVSOrder filledOrder = fillOrder(orderItem, fillQty, controller, logger);
        pause();
        if (filledOrder == null) {
            return;
        }
        double replaceTarget = side == Side.BUY
                ? prices.getDisplayBid() - contract.getTickSize() * replaceTicks
                : prices.getDisplayAsk() + contract.getTickSize() * replaceTicks;
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceTarget, controller, logger);
        pause();
        if (replacedOrder == null) {
            return;
        }
        // This is the first exit level, 50 ticks below the ask for a SELL (87.50 in the example).
        // The later levels step from it by incrementTicks.
        double startPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * exitTicks
                : prices.getDisplayAsk() - contract.getTickSize() * exitTicks;
        FixedSplitQuantity algo = createScaleInByIncrement(replacedOrder, contract, totalQty, incrementQty, incrementTicks, startPrice);
        if (algo == null) {
            return;
        }
        pause();
        OrderContingency contingency = attachContingency(algo, replacedOrder, controller, logger);
        if (contingency == null) {
            return;
        }
        if (!checkOnAndOffState(contingency,
                entryPlacedQty, 0,
                exitPlacedQty, 0,
                controller, logger)) {
            return;
        }
        CVSOrder filledAgain = fillOrder(replacedOrder, laterFillQty, controller, logger);
        pause();
        if (filledAgain == null) {
            return;
        }
        // Only the post-attach fill of 3 is expected as entry fill.
        if (!checkOnAndOffState(contingency,
                entryPlacedQtyLater, entryFilledQty,
                exitPlacedQtyLater, 0,
                controller, logger)) {
            return;
        }
        XmlNode saved = saveContingency(contingency, controller, logger);
        if (saved == null) {
            return;
        }
        pause();
        // The load is made against the order returned by the last fill, so nothing has changed
        // since the save.
        OrderContingency loaded = loadContingencyForOrder(saved, filledAgain, controller, logger);
        if (loaded == null) {
            return;
        }
        pause();
        pause();
        // The placed fill goes through the loaded contingency, so only its orders are expected to
        // change. Any return value other than 2 stops the test.
        int filled = fillPlacedOrders(loaded, placedFillQty, controller, logger);
        pause();
        if (filled != placedFillQty) {
            return;
        }
        if (!checkOnAndOffState(loaded,
                entryPlacedQtyFinal, entryFilledQtyFinal,
                exitPlacedQtyFinal, exitFilledQtyFinal,
                controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
