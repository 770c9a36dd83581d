/*
 * Uses the same partly filled, repriced sell-limit setup with a fixed-increment exit split, then
 * adds a connection outage. After the contingency is attached and the entry takes 3 more, it
 * disconnects, fills 1 more on the entry while disconnected, and reconnects. It then checks that
 * entry fills reached 4 while the 10 placed exits and zero exit fills are unchanged. Execute
 * returns early on any null or false helper result, and once disconnected, every failure path
 * calls reconnect before returning.
 */
package CVS.orderflow.tests;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.order.algo.FixedSplitQuantity;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

public class LmtAttachReplaceFillDisconnect extends ScaleOutTest {

    public LmtAttachReplaceFillDisconnect() {
        super("LMT - L - attach to replaced partial filled order, then fill order, disconnect, fill order, reconnect");
        addStep("Order: Sell 12 @ASK + 50 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 55 ticks");
        addStep("Attach: @BID - 50 ticks, incr qty: 4, per tick increment: 2");
        addStep("Verify: Buy 10 placed (4 + 4 + 2)");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 10 placed (4 + 4 + 2)");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Disconnect");
        addStep("Fill Order: +1");
        addStep("Reconnect");
        addStep("Verify: Buy 10 placed (4 + 4 + 2)");
        addStep("Verify: Entry 4 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractSymbol = "ECL1-";
        Contract maybe = OrderSlotRegistry.getInstance().getPrimary();
        if (maybe != null) {
            contractSymbol = maybe.getName();
        }

        // The three verify constants are all 10 because no exit fills in this scenario. The final
        // entry-filled expectation is derived later as 3 + 1 = 4.
        final Side side = Side.SELL;
        final int entryQuantity = 12;
        final int attachTotalQuantity = 10;
        final int entryFillQuantity = 2;
        final int entryFillOrderQuantity = 3;
        final int entryFillPlacedQuantity = 1;
        final int entryPriceTicks = 50;
        final int replaceTicks = 55;
        final int incrementQuantity = 4;
        final int tickIncrement = 2;

        final int verifyAfterFill = 10;
        final int verifyAfterOrderFill = 10;
        final int verifyAfterPlacedFill = 10;
        final int entryFilledExpected = 3;
        final int exitFilledExpected = 0;

        AccountDescription account = loadAccount(controller, logger);
        if (account == null) {
            return;
        }

        Contract contract = loadContract(contractSymbol, controller, logger);
        if (contract == null) {
            return;
        }

        PriceSnapshot range = loadRange(side, contract, controller, logger);
        if (range == null) {
            return;
        }

        // For SELL with an ask of 100.00 and a tick of 0.01, the entry is 100.50. The replace
        // below moves it to 100.55, and the exit ladder starts at 99.50.
        double entryPrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() + contract.getTickSize() * entryPriceTicks;

        CVSOrder entryOrder = placeOrder(side, entryQuantity, contract, entryPrice, controller, logger);
        if (entryOrder == null) {
            return;
        }

        entryOrder = fillOrder(entryOrder, entryFillQuantity, controller, logger);
        awaitUpdate();
        if (entryOrder == null) {
            return;
        }

        double replacePrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * replaceTicks
                : range.getDisplayAsk() + contract.getTickSize() * replaceTicks;

        entryOrder = replaceOrderPrice(entryOrder, replacePrice, controller, logger);
        awaitUpdate();
        if (entryOrder == null) {
            return;
        }

        double incrementStart = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() - contract.getTickSize() * entryPriceTicks;

        // Builds the split with a total of 10, increments of incrementQuantity 4 and a 2-tick
        // step; the step text expects the exits to be placed as 4 + 4 + 2.
        FixedSplitQuantity scale = createScaleInByIncrement(entryOrder, contract, attachTotalQuantity, incrementQuantity, tickIncrement, incrementStart);
        if (scale == null) {
            return;
        }

        awaitUpdate();

        OrderContingency contingency = attachContingency(scale, entryOrder, controller, logger);
        if (contingency == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, verifyAfterFill, 0, verifyAfterFill, 0, controller, logger)) {
            return;
        }

        // The returned reference is kept in replacedEntry, and the later offline fill acts on it;
        // entryOrder is not reassigned here.
        CVSOrder replacedEntry = fillOrder(entryOrder, entryFillOrderQuantity, controller, logger);
        awaitUpdate();
        if (replacedEntry == null) {
            return;
        }

        awaitUpdate();

        if (!verifyEntryAndExitPlaced(contingency, verifyAfterOrderFill, entryFilledExpected, verifyAfterOrderFill, exitFilledExpected, controller, logger)) {
            return;
        }

        // A failed disconnect ends the run before any reconnect is attempted.
        if (!disconnect(controller, logger)) {
            return;
        }

        awaitUpdate();

        // This fill is made while disconnected. On a null result, reconnect is still called before
        // returning, and its outcome is ignored.
        replacedEntry = fillOrder(replacedEntry, entryFillPlacedQuantity, controller, logger);
        awaitUpdate();
        if (replacedEntry == null) {
            reconnect(controller, logger);
            return;
        }

        awaitUpdate();

        // A failed reconnect ends the run without the final check. On success, two waits in a row
        // come before the counts are read.
        if (!reconnect(controller, logger)) {
            return;
        }

        awaitUpdate();
        awaitUpdate();

        // Expects entry filled of 3 + 1 = 4, with the exits still at 10 placed and 0 filled.
        if (!verifyEntryAndExitPlaced(contingency, verifyAfterPlacedFill, entryFilledExpected + entryFillPlacedQuantity, verifyAfterPlacedFill, exitFilledExpected, controller, logger)) {
            return;
        }

        recordResult("passed");
    }
}
