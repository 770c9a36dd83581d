/*
 * Runs a scenario in which a 20-lot sell limit above the ask is partly filled, repriced, given a
 * stop-loss contingency and filled again. It is then filled once more while the connection is
 * down, and after reconnect the contingency must report that offline fill on the entry. The
 * inherited StopLossScenario helpers run strictly in sequence, and the orders they return are
 * passed from one call to the next. A null or false from any helper ends execute early, so succeed
 * is called only when every step has passed.
 */
package CVS.orders.lmt.scenarios;

import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class ReplaceAttachDisconnectFillReconnectScenario extends StopLossScenario {
    public ReplaceAttachDisconnectFillReconnectScenario() {
        // The steps listed here document the run for the report; execute keeps its own numbers,
        // which must be edited in step with them.
        super("LMT - L - attach to replaced partial filled order, then fill order, disconnect, fill order, reconnect");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: @ASK + 120 ticks");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Disconnect");
        addStep("Fill Order: +1");
        addStep("Reconnect");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 4 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Default symbol used only if OrderSlotRegistry has no primary contract.
        String primarySymbol = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            primarySymbol = primaryContract.getName();
        }
        Side entrySide = Side.SELL;
        int entryQuantity = 20;
        int firstFillQuantity = 2;
        int secondFillQuantity = 3;
        int thirdFillQuantity = 1;
        int orderTickOffset = 100;
        int replaceTickOffset = 105;
        int priceTickOffset = 120;
        // 18 = 20 ordered - 2 filled before the attach; every check in this run expects this stop
        // size.
        int stopQuantity = 18;
        int expectedEntryFilledAfterAttach = 0;
        int expectedEntryOrderedAfterAttach = 18;
        int expectedExitFilledAfterAttach = 0;
        int expectedStopQuantityAfterAttach = 18;
        int expectedEntryFilledAfterFill = 3;
        int expectedEntryOrderedAfterFill = 18;
        int expectedExitFilledAfterFill = 0;
        int expectedStopQuantityAfterReconnect = 18;
        // 3 fills before the disconnect plus 1 made while offline = 4.
        int expectedEntryFilledAfterReconnect = 4;
        int expectedEntryOrderedAfterReconnect = 18;
        // Passed as the last expected count in the reconnect check. Nothing in this run fills the
        // exit, so the value is 0.
        int expectedExitOrderedAfterReconnect = 0;

        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(primarySymbol, controller, logger);
        if (contract == null) {
            return;
        }
        PriceSnapshot initialPrices = loadRange(entrySide, contract, controller, logger);
        if (initialPrices == null) {
            return;
        }
        // SELL takes the ask branch: an ask of 50.00 with a tick of 0.01 gives 50.00 + 1.00 =
        // 51.00.
        double orderPrice = (entrySide == Side.BUY)
                ? initialPrices.getDisplayBid() - contract.getTickSize() * orderTickOffset
                : initialPrices.getDisplayAsk() + contract.getTickSize() * orderTickOffset;
        CVSOrder order = placeOrder(entrySide, entryQuantity, contract, orderPrice, controller, logger);
        if (order == null) {
            return;
        }
        CVSOrder filledOrder = fillOrder(order, firstFillQuantity, controller, logger);
        if (filledOrder == null) {
            return;
        }
        // Repricing is taken from the same initial snapshot, 5 ticks beyond the first limit, for
        // example 51.05.
        double replacePrice = (entrySide == Side.BUY)
                ? initialPrices.getDisplayBid() - contract.getTickSize() * replaceTickOffset
                : initialPrices.getDisplayAsk() + contract.getTickSize() * replaceTickOffset;
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replacePrice, controller, logger);
        if (replacedOrder == null) {
            return;
        }
        // For SELL the trigger is bid + 120 ticks, for example 49.99 + 1.20 = 51.19.
        double triggerPrice = (entrySide == Side.BUY)
                ? initialPrices.getDisplayAsk() - contract.getTickSize() * priceTickOffset
                : initialPrices.getDisplayBid() + contract.getTickSize() * priceTickOffset;
        StopLossExitDescriptor descriptor = createStopDescriptor(filledOrder, triggerPrice);
        if (descriptor == null) {
            return;
        }
        // The contingency is bound to the replaced order, not to the order returned by the first
        // fill.
        OrderContingency contingency = attachContingency(descriptor, replacedOrder, controller, logger);
        if (contingency == null) {
            return;
        }
        if (!verifyEntryAndExitPlaced(contingency, stopQuantity, expectedEntryFilledAfterAttach, expectedEntryOrderedAfterAttach, expectedExitFilledAfterAttach, controller, logger)) {
            return;
        }
        // The second fill goes to the replaced order and takes the entry to 3 filled.
        CVSOrder filledSecond = fillOrder(replacedOrder, secondFillQuantity, controller, logger);
        if (filledSecond == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(contingency, expectedStopQuantityAfterAttach, expectedEntryFilledAfterFill, expectedEntryOrderedAfterFill, expectedExitFilledAfterFill, controller, logger)) {
            return;
        }
        // The disconnect happens only after the post-fill check passes, so the offline phase
        // starts from a known 3 / 18 state.
        if (!disconnect(controller, logger)) {
            return;
        }
        pause();
        // Offline fill of 1 on the order returned by the previous fill. If it fails, reconnect is
        // attempted before returning so the connection is not left down.
        CVSOrder disconnectFillOrder = fillOrder(filledSecond, thirdFillQuantity, controller, logger);
        if (disconnectFillOrder == null) {
            reconnect(controller, logger);
            return;
        }
        pause();
        // If reconnect reports false, the run ends without the final check.
        if (!reconnect(controller, logger)) {
            return;
        }
        // The entry must now show 4 fills, which proves the fill made while disconnected was
        // picked up after reconnect.
        if (!verifyEntryAndExitPlaced(contingency, expectedStopQuantityAfterReconnect, expectedEntryFilledAfterReconnect, expectedEntryOrderedAfterReconnect, expectedExitOrderedAfterReconnect, controller, logger)) {
            return;
        }
        // Only reached after every step and check has passed.
        succeed("passed");
    }
}
