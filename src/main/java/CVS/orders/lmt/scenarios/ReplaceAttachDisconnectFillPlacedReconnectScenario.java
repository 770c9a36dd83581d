/*
 * Runs a stop-loss scenario against a live connection. It sells 20 at a limit above the ask, fills
 * 2, moves the limit, attaches a stop-loss contingency to the replaced order, then mixes entry
 * fills, an exit fill and a disconnect/reconnect, checking the contingency's counts after each
 * phase. Each helper comes from StopLossScenario and is called in a fixed order, with the order
 * returned by one call passed into the next. The first null or false result ends the run without
 * reaching succeed. Once disconnected, a failing step reconnects before it returns.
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

public class ReplaceAttachDisconnectFillPlacedReconnectScenario extends StopLossScenario {
    public ReplaceAttachDisconnectFillPlacedReconnectScenario() {
        // The label and the addStep texts are the readable script for this run; execute never
        // reads them, so its own numbers must be changed along with them.
        super("LMT - M - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, reconnect, fill order");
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
        addStep("Fill Placed: +4");
        addStep("Reconnect");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 4 / 18 filled");
        addStep("Verify: Exit 4 / 18 filled");
        addStep("Fill Order: +2");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 6 / 18 filled");
        addStep("Verify: Exit 4 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Fallback symbol, used only when the registry has no primary contract; otherwise the
        // primary contract's name replaces it.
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
        int fourthFillQuantity = 4;
        int fifthFillQuantity = 2;
        int orderTickOffset = 100;
        int replaceTickOffset = 105;
        int priceTickOffset = 120;
        // Size left on the entry after the first fill: 20 - 2 = 18, the stop size every check in
        // this run expects.
        int stopQuantity = 18;
        int expectedEntryFilledAfterAttach = 0;
        int expectedEntryOrderedAfterAttach = 18;
        int expectedExitFilledAfterAttach = 0;
        int expectedStopQuantityAfterAttach = 18;
        int expectedEntryFilledAfterFill = 3;
        int expectedEntryOrderedAfterFill = 18;
        int expectedExitFilledAfterFill = 0;
        int expectedStopQuantityAfterDisconnectFill = 18;
        int expectedEntryFilledAfterDisconnectFill = 4;
        int expectedEntryOrderedAfterDisconnectFill = 18;
        int expectedExitFilledAfterDisconnectFill = 0;
        int expectedStopQuantityAfterReconnect = 18;
        int expectedEntryFilledAfterReconnect = 4;
        // After the exit is filled by 4 while offline, 18 - 4 = 14 is left on it.
        int expectedExitOrderedAfterReconnect = 14;
        int expectedExitFilledAfterReconnect = 4;
        int expectedStopQuantityAfterSecondFill = 18;
        int expectedEntryFilledAfterSecondFill = 6;
        int expectedExitOrderedAfterThirdFill = 14;
        int expectedExitFilledAfterThirdFill = 4;

        // Each setup step returns early on null, so later steps never work with a missing account,
        // contract or price snapshot.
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
        // With entrySide fixed to SELL the ask branch is taken: for an ask of 50.00 and a tick of
        // 0.01, 50.00 + 0.01 * 100 = 51.00, 100 ticks above the ask.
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
        // The replacement moves the sell limit 5 ticks further up from the same snapshot; with the
        // numbers above that is 51.05.
        double replacePrice = (entrySide == Side.BUY)
                ? initialPrices.getDisplayBid() - contract.getTickSize() * replaceTickOffset
                : initialPrices.getDisplayAsk() + contract.getTickSize() * replaceTickOffset;
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replacePrice, controller, logger);
        if (replacedOrder == null) {
            return;
        }
        // The trigger is measured from the other side of the book than the entry price: for SELL
        // it is bid + 120 ticks, so a bid of 49.99 gives 49.99 + 1.20 = 51.19.
        double triggerPrice = (entrySide == Side.BUY)
                ? initialPrices.getDisplayAsk() - contract.getTickSize() * priceTickOffset
                : initialPrices.getDisplayBid() + contract.getTickSize() * priceTickOffset;
        // The descriptor is built from the order returned by the first fill, while the contingency
        // is attached to the replaced order.
        StopLossExitDescriptor descriptor = createStopDescriptor(filledOrder, triggerPrice);
        if (descriptor == null) {
            return;
        }
        OrderContingency contingency = attachContingency(descriptor, replacedOrder, controller, logger);
        if (contingency == null) {
            return;
        }
        // First check after the attach: a stop of 18, and no fills counted on entry or exit yet.
        if (!verifyEntryAndExitPlaced(contingency, stopQuantity, expectedEntryFilledAfterAttach, expectedEntryOrderedAfterAttach, expectedExitFilledAfterAttach, controller, logger)) {
            return;
        }
        // Fills run on the order returned by the previous fill or replace, so each returned
        // CVSOrder is carried into the next call.
        CVSOrder filledSecond = fillOrder(replacedOrder, secondFillQuantity, controller, logger);
        if (filledSecond == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(contingency, expectedStopQuantityAfterAttach, expectedEntryFilledAfterFill, expectedEntryOrderedAfterFill, expectedExitFilledAfterFill, controller, logger)) {
            return;
        }
        // The order the contingency has placed is captured before the disconnect, because it is
        // the target of the exit fill made while offline.
        CVSOrder placedOrder = waitForFirstOrder(contingency, controller, logger);
        if (placedOrder == null) {
            return;
        }
        if (!disconnect(controller, logger)) {
            return;
        }
        pause();
        // Entry fill of 1 while disconnected. On failure the connection is restored before
        // returning, so the session is not left offline.
        CVSOrder disconnectFillOrder = fillOrder(filledSecond, thirdFillQuantity, controller, logger);
        if (disconnectFillOrder == null) {
            reconnect(controller, logger);
            return;
        }
        pause();
        // The result of replaceTopOrder on the placed order is filled by 4 at once, so the exit is
        // partly filled while the client is offline.
        if (fillOrder(replaceTopOrder(placedOrder, controller, logger), fourthFillQuantity, controller, logger) == null) {
            reconnect(controller, logger);
            return;
        }
        pause();
        // After reconnect the check expects 3 + 1 = 4 entry fills and the 4 exit fills made while
        // offline.
        if (!reconnect(controller, logger)) {
            return;
        }
        if (!verifyEntryAndExitPlaced(contingency, expectedStopQuantityAfterReconnect, expectedEntryFilledAfterReconnect, expectedExitOrderedAfterReconnect, expectedExitFilledAfterReconnect, controller, logger)) {
            return;
        }
        // This fill continues from the order returned by the offline fill and gives 4 + 2 = 6
        // entry fills; the exit expectations stay at 14 and 4.
        CVSOrder sixthFillOrder = fillOrder(disconnectFillOrder, fifthFillQuantity, controller, logger);
        if (sixthFillOrder == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExitPlaced(contingency, expectedStopQuantityAfterSecondFill, expectedEntryFilledAfterSecondFill, expectedExitOrderedAfterThirdFill, expectedExitFilledAfterThirdFill, controller, logger)) {
            return;
        }
        // Reached only when every step and check above has passed.
        succeed("passed");
    }
}
