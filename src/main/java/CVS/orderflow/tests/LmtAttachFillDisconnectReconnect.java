/*
 * Runs a scripted scenario in which a 12-lot limit sell is placed far above the ask, partly filled
 * by 2 and repriced further out, and then gets a three-level buy scale-out attached for the
 * remaining 10. The parent is then filled by 3 more, and the account is disconnected and
 * reconnected. Each step calls a helper inherited from ScaleOutTest with the same controller and
 * logger, and the order or contingency it returns feeds the next step. The contingency's placed
 * and filled counts are checked after attach, after the later fill and after reconnect.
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

public class LmtAttachFillDisconnectReconnect extends ScaleOutTest {
    /**
     * Passes the title to ScaleOutTest and records the planned steps through appendLog. execute
     * never reads these strings, so its expected counts have to be kept in line with them by hand.
     */
    public LmtAttachFillDisconnectReconnect() {
        super("LMT - K - attach to replaced partial filled order, then fill order, disconnect, reconnect");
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
        appendLog("Disconnect");
        appendLog("Reconnect");
        appendLog("Verify: Buy 10 placed (2 + 5 + 3)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fixed symbol is used only when the registry has no primary contract. In either case
        // loadContract below resolves the name into the Contract that is actually traded.
        String symbol = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            symbol = contract.getName();
        }
        Side side = Side.SELL;
        int orderQty = 12;
        // 10 is both the parent's unfilled remainder after the first fill (12 - 2) and the sum of
        // the level sizes 2 + 5 + 3.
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

        // Every helper result is checked, and a failure returns without calling succeed, so the
        // test passes only if all steps below complete.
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

        // Despite its name this holds a price. For a SELL it is the ask plus 50 ticks: an ask of
        // 100.00 with a tick of 0.25 gives 112.50.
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
        // The reprice acts on the order returned by the fill, and its result is what the
        // contingency attaches to. In the example the new price is 100.00 + 55 × 0.25 = 113.75.
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceTarget, controller, logger);
        pause();
        if (replacedOrder == null) {
            return;
        }
        // The exit levels lie on the other side of the market. For a SELL they are 50, 52 and 54
        // ticks below the ask, which gives 87.50, 87.00 and 86.50 in the example.
        double firstPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * exitTicks
                : prices.getDisplayAsk() - contract.getTickSize() * exitTicks;
        double secondPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * secondTicks
                : prices.getDisplayAsk() - contract.getTickSize() * secondTicks;
        double thirdPrice = side == Side.BUY
                ? prices.getDisplayBid() + contract.getTickSize() * thirdTicks
                : prices.getDisplayAsk() - contract.getTickSize() * thirdTicks;
        // Both arrays are built in the same order, so index i pairs sizes 2, 5 and 3 with the 50-,
        // 52- and 54-tick prices.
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
        pause();
        // The expected entry fill is 3, not 2 + 3, because the first fill of 2 happened before
        // attach.
        if (!checkOnAndOffState(contingency,
                entryPlacedQtyLater, entryFilledQty,
                exitPlacedQtyLater, 0,
                controller, logger)) {
            return;
        }
        if (!disconnectAccount(controller, logger)) {
            return;
        }
        pause();
        if (!reconnectAll(controller, logger)) {
            return;
        }
        pause();
        pause();
        // The same contingency object, not a reloaded one, must show the same counts it had before
        // the disconnect.
        if (!checkOnAndOffState(contingency,
                entryPlacedQtyLater, entryFilledQty,
                exitPlacedQtyLater, 0,
                controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
