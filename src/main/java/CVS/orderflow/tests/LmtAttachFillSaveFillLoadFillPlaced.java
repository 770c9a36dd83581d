/*
 * Runs a scripted scenario in which a partly filled, repriced 12-lot limit sell gets a three-level
 * buy scale-out for 10 and is then filled by 3. The contingency is saved, the parent is filled by
 * 1 more, and the saved state is loaded against that updated order. Finally 3 lots of the placed
 * exit orders are filled. Each step uses the result of the one before, through ScaleOutTest
 * helpers that share the controller and logger. After attach, after the fill, after the load and
 * after the placed fill, the test checks the entry and exit placed and filled counts.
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

public class LmtAttachFillSaveFillLoadFillPlaced extends ScaleOutTest {
    /**
     * The title and steps are only recorded here. The counts that execute actually checks are the
     * local ints it declares.
     */
    public LmtAttachFillSaveFillLoadFillPlaced() {
        super("LMT - I - attach to replaced partial filled order, then fill order, save, fill order, load, fill placed");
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
        appendLog("Fill Order: +1");
        appendLog("Load");
        appendLog("Verify: Buy 10 placed (2 + 5 + 3)");
        appendLog("Verify: Entry 4 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Placed: +3");
        appendLog("Verify: Buy 7 placed (4 + 3)");
        appendLog("Verify: Entry 4 filled");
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
        // This is the parent's remaining 10 after the first fill of 2, and it equals the level
        // sizes 2 + 5 + 3.
        int totalQty = 10;
        int fillQty = 2;
        int laterFillQty = 3;
        // oneFillQty is the parent fill made between save and load. placedFillQty is the fill
        // applied to the placed exit orders after the load.
        int oneFillQty = 1;
        int placedFillQty = 3;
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
        int entryPlacedQtyLoaded = 10;
        // The entry fill expected after the load is 4. That is the 3 filled before the save plus
        // the 1 filled after it, so the load must take in a fill the saved state never saw.
        int entryFilledQtyLoaded = 4;
        int exitPlacedQtyLoaded = 10;
        int entryPlacedQtyFinal = 10;
        int entryFilledQtyFinal = 4;
        // The 3-lot placed fill leaves 10 - 3 = 7 exit placed and 3 exit filled, while entry stays
        // at 10 placed and 4 filled.
        int exitPlacedQtyFinal = 7;
        int exitFilledQtyFinal = 3;

        // Each failed step returns without calling succeed, so only a full run reaches the pass at
        // the end.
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

        // This holds a price, not a tick count. For a SELL it is the ask plus 50 ticks, for
        // example 100.00 + 50 × 0.25 = 112.50.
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
        // The exits sit below the ask for a SELL, at 50, 52 and 54 ticks: 87.50, 87.00 and 86.50
        // in the example.
        double firstPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * exitTicks
                : prices.getDisplayAsk() - contract.getTickSize() * exitTicks;
        double secondPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * secondTicks
                : prices.getDisplayAsk() - contract.getTickSize() * secondTicks;
        double thirdPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * thirdTicks
                : prices.getDisplayAsk() - contract.getTickSize() * thirdTicks;
        // The arrays are index-aligned, so each size is paired with the price at the same
        // position.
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
        // Only the fill of 3 made after attach is expected as entry fill. The earlier 2 is not
        // counted.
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
        // The extra fill goes on filledAgain, which is the order returned by the previous fill, so
        // the chain of returned orders is followed.
        CVSOrder filledOnceMore = fillOrder(filledAgain, oneFillQty, controller, logger);
        pause();
        if (filledOnceMore == null) {
            return;
        }
        // the saved state is loaded against the order as it is after the extra fill
        OrderContingency loaded = loadContingencyForOrder(saved, filledOnceMore, controller, logger);
        if (loaded == null) {
            return;
        }
        pause();
        pause();
        if (!checkOnAndOffState(loaded,
                entryPlacedQtyLoaded, entryFilledQtyLoaded,
                exitPlacedQtyLoaded, 0,
                controller, logger)) {
            return;
        }
        // fillPlacedOrders acts on the loaded contingency rather than the original one. Any return
        // value other than the requested 3 stops the test.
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
