/*
 * Runs a scripted scenario in which a partly filled, repriced 12-lot limit sell gets a three-level
 * buy scale-out for 10 and is filled by 3. The contingency is then saved and immediately loaded
 * back against the same order. No events happen between the save and the load, so the loaded
 * contingency must show exactly the counts the original had. Each step feeds its result to the
 * next through ScaleOutTest helpers that share the controller and logger.
 */
package CVS.orderflow.tests;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

public class LmtAttachFillSaveLoad extends ScaleOutTest {
    /**
     * The title and steps are descriptive only. The values execute checks are its local counts.
     */
    public LmtAttachFillSaveLoad() {
        super("LMT - G - attach to replaced partial filled order, then fill order, save, load");
        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 55 ticks");
        appendLog("Attach: @BID - 2@50, 5@52, 3@54 ticks");
        appendLog("Verify: Buy 10 placed (2 + 5 + 3)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 10 placed (2 + 5 + 3)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Save");
        appendLog("Load");
        appendLog("Verify: Buy 10 placed (2 + 5 + 3)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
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
        // 10 is both the parent's remainder, 12 - 2, and the sum of the level sizes 2 + 5 + 3.
        int totalQty = 10;
        int fillQty = 2;
        int laterFillQty = 3;
        int exitTicks = 50;
        int replaceTicks = 55;
        int secondTicks = 52;
        int thirdTicks = 54;
        int firstQty = 2;
        int secondQty = 5;
        int thirdQty = 3;
        int entryPlacedQty = 10;
        int exitPlacedQty = 10;
        int entryPlacedQtyLater = 10;
        int entryFilledQty = 3;
        int exitPlacedQtyLater = 10;

        // Each failed step returns without calling succeed, so only a run that completes every
        // step passes.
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
        // Repricing 55 ticks out gives 113.75 in the same example. The returned order is the one
        // the contingency attaches to.
        double replaceTarget = side == Side.BUY
                ? prices.getDisplayBid() - contract.getTickSize() * replaceTicks
                : prices.getDisplayAsk() + contract.getTickSize() * replaceTicks;
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceTarget, controller, logger);
        pause();
        if (replacedOrder == null) {
            return;
        }
        // The exits lie below the ask for a SELL, at 50, 52 and 54 ticks: 87.50, 87.00 and 86.50
        // with the example values.
        double firstPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * exitTicks
                : prices.getDisplayAsk() - contract.getTickSize() * exitTicks;
        double secondPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * secondTicks
                : prices.getDisplayAsk() - contract.getTickSize() * secondTicks;
        double thirdPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * thirdTicks
                : prices.getDisplayAsk() - contract.getTickSize() * thirdTicks;
        // Both arrays are built in the same order, so position i pairs a size with its price.
        int[] sizes = new int[]{firstQty, secondQty, thirdQty};
        double[] prices_array = new double[]{firstPrice, secondPrice, thirdPrice};
        ExplicitSplitQuantity algo = createScaleInByLevel(replacedOrder, contract, totalQty, sizes, prices_array);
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
        // The expected entry fill is 3, because the fill of 2 came before attach.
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
        // The load is made against filledAgain, the order returned by the last fill, which is the
        // same order state as when the contingency was saved.
        OrderContingency loaded = loadContingencyForOrder(saved, filledAgain, controller, logger);
        if (loaded == null) {
            return;
        }
        pause();
        pause();
        // The loaded contingency is checked against the same counts as before the save: 10 placed
        // and 3 filled on entry, 10 placed and 0 filled on exit.
        if (!checkOnAndOffState(loaded,
                entryPlacedQtyLater, entryFilledQty,
                exitPlacedQtyLater, 0,
                controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
