/*
 * Runs a sell-limit scenario with an explicit three-level exit ladder and a connection outage in
 * the middle. The entry is placed, partly filled and repriced, and then a 2/5/3 split at three
 * prices is attached. After that the entry fills by 3 and the connection is dropped. While it is
 * down, the entry fills by 1 and the exits fill by 4. After reconnecting, the counts are checked,
 * and then again after a final +2 entry fill. Any failure returns early, with reconnect called
 * first once disconnected, so only an unbroken run records "passed".
 */
package CVS.orderflow.tests;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

public class LmtAttachReplaceFillPlacedReconnect extends ScaleOutTest {

    public LmtAttachReplaceFillPlacedReconnect() {
        super("LMT - M - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, reconnect, fill order");
        addStep("Order: Sell 12 @ASK + 50 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 55 ticks");
        addStep("Attach: @BID - 3@50, 4@52, 3@54 ticks");
        addStep("Verify: Buy 10 placed (2 + 5 + 3)");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 10 placed (2 + 5 + 3)");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Disconnect");
        addStep("Fill Order: +1");
        addStep("Fill Placed: +4");
        addStep("Reconnect");
        addStep("Verify: Buy 6 placed (3 + 3)");
        addStep("Verify: Entry 4 filled");
        addStep("Verify: Exit 4 filled");
        addStep("Fill Order: +2");
        addStep("Verify: Buy 6 placed (3 + 3)");
        addStep("Verify: Entry 6 filled");
        addStep("Verify: Exit 4 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractSymbol = "ECL1-";
        Contract maybe = OrderSlotRegistry.getInstance().getPrimary();
        if (maybe != null) {
            contractSymbol = maybe.getName();
        }

        // attachQuantities sums to 2 + 5 + 3 = 10, matching attachTotalQuantity. After 4 exit
        // fills, 10 − 4 = 6 remain placed, and the entry fills run 3, then 4, then 6.
        final Side side = Side.SELL;
        final int entryQuantity = 12;
        final int attachTotalQuantity = 10;
        final int entryFillQuantity = 2;
        final int preFillOrderQuantity = 3;
        final int postFillOrderQuantity = 1;
        final int placedFillQuantity = 4;
        final int placedFillQuantityFinal = 2;
        final int entryPriceTicks = 50;
        final int attachPriceTwoTicks = 52;
        final int attachPriceThreeTicks = 54;
        final int replaceTicks = 55;
        final int[] attachQuantities = new int[]{2, 5, 3};

        final int verifyAfterAttachFill = 10;
        final int entryFilledAfterPreFill = 3;
        final int exitFilledAfterPreFill = 0;
        final int verifyAfterOrderFill = 10;
        final int verifyAfterPlacedFill = 6;
        final int entryAfterPlacedFill = 4;
        final int verifyAfterFinalOrderFill = 6;
        final int entryAfterFinalOrderFill = 6;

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

        // For SELL with an ask of 100.00 and a tick of 0.01, the entry is 100.50, and the replace
        // below moves it to 100.55.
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

        // The three levels are the ask minus 50, 52 and 54 ticks, which are 99.50, 99.48 and 99.46
        // in the example.
        double level1 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() - contract.getTickSize() * entryPriceTicks;

        double level2 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * attachPriceTwoTicks
                : range.getDisplayAsk() - contract.getTickSize() * attachPriceTwoTicks;

        double level3 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * attachPriceThreeTicks
                : range.getDisplayAsk() - contract.getTickSize() * attachPriceThreeTicks;

        // The quantity and price arrays are matched by index, so level1 carries 2, level2 carries
        // 5 and level3 carries 3. Both arrays hold three entries.
        ExplicitSplitQuantity scale = createScaleInByLevel(entryOrder, contract, attachTotalQuantity, attachQuantities, new double[]{level1, level2, level3});
        if (scale == null) {
            return;
        }

        awaitUpdate();

        OrderContingency contingency = attachContingency(scale, entryOrder, controller, logger);
        if (contingency == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, verifyAfterAttachFill, 0, verifyAfterAttachFill, 0, controller, logger)) {
            return;
        }

        CVSOrder replacedEntry = fillOrder(entryOrder, preFillOrderQuantity, controller, logger);
        awaitUpdate();
        if (replacedEntry == null) {
            return;
        }

        // Expects 10 exits placed, 3 entry filled and 0 exit filled.
        if (!verifyEntryAndExitPlaced(contingency, verifyAfterOrderFill, entryFilledAfterPreFill, verifyAfterOrderFill, exitFilledAfterPreFill, controller, logger)) {
            return;
        }

        if (!disconnect(controller, logger)) {
            return;
        }

        awaitUpdate();

        // This is the first action while disconnected. A null result calls reconnect before
        // returning.
        replacedEntry = fillOrder(replacedEntry, postFillOrderQuantity, controller, logger);
        awaitUpdate();
        if (replacedEntry == null) {
            reconnect(controller, logger);
            return;
        }

        // Any exit fill count other than 4 also reconnects before stopping.
        int placedFilled = fillPlacedOrders(contingency, placedFillQuantity, controller, logger);
        awaitUpdate();
        if (placedFilled != placedFillQuantity) {
            reconnect(controller, logger);
            return;
        }

        // A failed reconnect ends the run. On success, four waits in a row come before the counts
        // are read.
        if (!reconnect(controller, logger)) {
            return;
        }

        awaitUpdate();
        awaitUpdate();
        awaitUpdate();
        awaitUpdate();

        // Expects entry filled 4, exits placed 6 and exit filled 4. The literal 4 is the exit fill
        // count, equal to placedFillQuantity.
        if (!verifyEntryAndExitPlaced(contingency, verifyAfterOrderFill, entryAfterPlacedFill, verifyAfterPlacedFill, 4, controller, logger)) {
            return;
        }

        // placedFillQuantityFinal, which is 2, is applied to the entry order rather than to the
        // exits, raising entry filled from 4 to 6.
        replacedEntry = fillOrder(replacedEntry, placedFillQuantityFinal, controller, logger);
        awaitUpdate();
        if (replacedEntry == null) {
            return;
        }

        // Only the entry count moves; the exits stay at 6 placed and 4 filled.
        if (!verifyEntryAndExitPlaced(contingency, verifyAfterOrderFill, entryAfterFinalOrderFill, verifyAfterFinalOrderFill, 4, controller, logger)) {
            return;
        }

        recordResult("passed");
    }
}
