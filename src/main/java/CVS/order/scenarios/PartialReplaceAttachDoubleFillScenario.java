/*
 * Drives a sell limit entry of 20 through a partial fill, a price replace and an attached
 * trailing-stop-or-split-exit contingency, and checks the contingency's counts after each stage.
 * execute runs strictly in order: it loads the account, contract and price feed; places,
 * part-fills and replaces the entry; attaches the exit descriptor; fills the entry again; and
 * walks the market five ticks down and back. While disconnected it fills the entry, both
 * split-exit orders and the trailing stop, then reconnects and verifies. It then fills the entry
 * by 10, picks up the split-exit orders placed at that point, fills each by 1 and verifies once
 * more. Every helper result is checked, and a null or false ends the run before succeed is called.
 */
package CVS.order.scenarios;

import CVS.collections.ObjectList;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;

/**
 * Scenario #L
 * LMT - L - attach to replaced partial filled order, then fill order, then move market, disconnect, fill order, fill placed, fill trailing stop, reconnect, fill order, fill placed
 */
public class PartialReplaceAttachDoubleFillScenario extends OcoExitDescriptorBase {
    /**
     * Constructs the scenario
     */
    public PartialReplaceAttachDoubleFillScenario() {
        // The title goes to the base class, and the appendLog lines below record the planned steps
        // and expected counts as text; execute never reads them back.
        super("LMT - L - attach to replaced partial filled order, then fill order, then move market, disconnect, fill order, fill placed, fill trailing stop, reconnect, fill order, fill placed");
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
        appendLog("Verify: Buy 18 unplaced (6 + 12)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 3 placed (1 + 2)");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Move market away: -5 ticks");
        appendLog("Move market closer: +5 ticks");
        appendLog("Disconnect");
        appendLog("Fill Order: +1");
        appendLog("Fill Placed: +2");
        appendLog("Fill Trailing Stop: +10");
        appendLog("Reconnect");
        appendLog("Verify: Buy 6 unplaced (2 + 4)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 6 STOP");
        appendLog("Verify: Entry 4 filled");
        appendLog("Verify: Exit 10 STOP filled, (1 + 1) filled");
        appendLog("Fill Order: +10");
        appendLog("Verify: Buy 4 unplaced (1 + 3)");
        appendLog("Verify: Buy 2 placed (1 + 1)");
        appendLog("Verify: Buy 6 STOP");
        appendLog("Verify: Entry 14 filled");
        appendLog("Verify: Exit 10 STOP filled, (1 + 1) filled");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 4 unplaced (1 + 3)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 4 STOP");
        appendLog("Verify: Entry 14 filled");
        appendLog("Verify: Exit 10 STOP filled, (2 + 2) filled");
    }


    /**
     * Each step consumes the result of the one before, so every helper result is checked for null
     * or false and the method returns at the first failure instead of acting on a missing order or
     * contingency.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The run starts from this fixed name and switches to the registry's primary contract name
        // when one is set; loadContract looks up whichever name results.
        String currentEclName = "ECL1-";
        Contract currentContract = OrderSlotRegistry.getInstance().getPrimary();
        if (currentContract != null) {
            currentEclName = currentContract.getName();
        }
        // With side fixed to SELL, every ternary below takes its second branch.
        Side side = Side.SELL;

        // Entry size; the entry fills in this run add up to 2 + 3 + 1 + 10 = 16, leaving 4 of the
        // 20 unfilled at the end.
        final int quantity = 20;
        final int fillQty1 = 2;
        final int fillQty2 = 3;
        final int reconnectFillQty = 1;
        final int fillGateway3 = 10;
        final int fillQtySplit1 = 1;
        final int fillQtySplit2 = 1;
        final int fillQtyTrailingStop = 10;
        final int fillQtySplit3 = 1;
        final int fillQtySplit4 = 1;
        // Tick offsets are multiplied by contract.getTickSize(), so with a tick of 0.25, 100 ticks
        // is 25.0 and 105 ticks is 26.25.
        final int order0AdjustmentInTicks = 100;
        final int order1AdjustmentInTicks = 105;
        final int stopAdjustmentInTicks = 170;
        final int splitAdjustmentInTicks1 = 150;
        final int splitAdjustmentInTicks2 = 170;
        // Expected counts for checkpoints S0 to S4, passed to verifyEntryAndExit in that order;
        // each filledExit is added to the matching remainingSells before the call, so the fifth
        // argument is 18, 21, 6, 8 and 4 for S0 through S4.
        final int S0_unplacedBuys = 18;
        final int S0_placedBuys = 0;
        final int S0_filledEntry = 0;
        final int S0_filledExit = 0;
        final int S0_stopSells = 18;
        final int S0_remainingSells = 18;
        final int S1_unplacedBuys = 18;
        final int S1_placedBuys = 3;
        final int S1_filledEntry = 0;
        final int S1_filledExit = 3;
        final int S1_stopSells = 15;
        final int S1_remainingSells = 18;
        final int S2_unplacedBuys = 18;
        final int S2_placedBuys = 4;
        final int S2_filledEntry = 12;
        final int S2_filledExit = 0;
        final int S2_stopSells = 6;
        final int S2_remainingSells = 6;
        final int S3_unplacedBuys = 18;
        final int S3_placedBuys = 14;
        final int S3_filledEntry = 12;
        final int S3_filledExit = 2;
        final int S3_stopSells = 4;
        final int S3_remainingSells = 6;
        final int S4_unplacedBuys = 18;
        final int S4_placedBuys = 14;
        final int S4_filledEntry = 14;
        final int S4_filledExit = 0;
        final int S4_stopSells = 4;
        final int S4_remainingSells = 4;


        if (loadAccount(controller, logger) == null) return;
        Contract contract = loadContract(currentEclName, controller, logger);
        if (contract == null) return;
        PricesController pricesController = loadPricesController(side, contract, controller, logger);
        if (pricesController == null) return;
        pricesController.sendPending();

        // All order prices below come from this one snapshot and are computed once, so the later
        // adjustPrices calls do not change them.
        final PriceSnapshot prices = pricesController.createSnapshot();
        if (prices == null) return;

        // For SELL this is ask plus 100 ticks; with ask 100.00 and tick 0.25 it is 125.00.
        final double price1 = side == Side.BUY ? prices.getDisplayBid() - contract.getTickSize() * order0AdjustmentInTicks : prices.getDisplayAsk() + contract.getTickSize() * order0AdjustmentInTicks;
        final CVSOrder entryOrder = placeOrder(side, quantity, contract, price1, controller, logger);
        if (entryOrder == null) return;

        // Part-fills 2 of the 20; the returned order, not entryOrder, is the one handed to the
        // replace.
        final CVSOrder partialFillOrder = fillOrder(entryOrder, fillQty1, controller, logger);
        if (partialFillOrder == null) return;

        // Uses the same snapshot with 105 ticks instead of 100, so the replace moves the sell 5
        // ticks further above the ask: 126.25 in the example above.
        final double price2 = side == Side.BUY ? prices.getDisplayBid() - contract.getTickSize() * order1AdjustmentInTicks : prices.getDisplayAsk() + contract.getTickSize() * order1AdjustmentInTicks;
        final CVSOrder replacedOrder = replaceOrderPrice(partialFillOrder, price2, controller, logger);
        if (replacedOrder == null) return;

        // For SELL the stop is 170 ticks above the bid, and the two split targets are 150 and 170
        // ticks below it; with bid 99.75 and tick 0.25 these are 142.25, 62.25 and 57.25.
        final double actualStopPrice = side == Side.BUY ? prices.getDisplayAsk() - contract.getTickSize() * stopAdjustmentInTicks : prices.getDisplayBid() + contract.getTickSize() * stopAdjustmentInTicks;
        final double actualOcoPrice1 = side == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * splitAdjustmentInTicks1 : prices.getDisplayBid() - contract.getTickSize() * splitAdjustmentInTicks1;
        final double actualOcoPrice2 = side == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * splitAdjustmentInTicks2 : prices.getDisplayBid() - contract.getTickSize() * splitAdjustmentInTicks2;
        // The descriptor is built from the replaced order, so the contingency is tied to the order
        // after the price change, not to the first entry order.
        OcoTrailingStopOrSplitExit originalDescriptor = createStandardDescriptor(replacedOrder, actualStopPrice, actualOcoPrice1, actualOcoPrice2, prices.getLast());
        if (originalDescriptor == null) return;

        final OrderContingency contingency = attachContingency(originalDescriptor, replacedOrder, controller, logger);
        if (contingency == null) return;

        // First checkpoint, taken right after attaching and before any further entry fill.
        if (!verifyEntryAndExit(contingency, S0_unplacedBuys, S0_placedBuys, S0_filledEntry, S0_filledExit + S0_remainingSells, S0_stopSells, controller, logger)) return;
        // The order returned by this fill of 3 is kept, because the fill made while disconnected
        // targets it.
        final CVSOrder filledReplacedOrder = fillOrder(replacedOrder, fillQty2, controller, logger);

        if (filledReplacedOrder == null) return;
        pause();

        if (!verifyEntryAndExit(contingency, S1_unplacedBuys, S1_placedBuys, S1_filledEntry, S1_filledExit + S1_remainingSells, S1_stopSells, controller, logger)) return;

        //
        // move market
        //
        pause();
        logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // Five one-tick steps down followed by five up return the feed to its starting level; two
        // pauses separate each adjustPrices call from the log line that reads the new last price.
        for (int k = 0; k < 5; k++) {
            pricesController.adjustPrices(-1);
            pause();
            pause();
            logger.log("Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        for (int k = 0; k < 5; k++) {
            pricesController.adjustPrices(1);
            pause();
            pause();
            logger.log("Market moved closer 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");
        pause();
        pause();


        // The exit members are fetched only after the market walk, so the references taken here
        // are the orders placed at that point.
        final OrderContingency exitOco = fetchMember(contingency, OrderType.SPLIT_PROFITABLE_EXIT, controller, logger);
        if (exitOco == null) return;
        final ObjectList orders = waitForPlacedOrders(exitOco, controller, logger);
        if (orders == null) return;
        // The first and last placed orders are taken as the two split-exit buys, and the list is
        // released only after both references are held.
        final CVSOrder ocoBuy1 = (CVSOrder) orders.first();
        final CVSOrder ocoBuy2 = (CVSOrder) orders.last();
        orders.release();
        final OrderContingency stopContingency = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, controller, logger);
        if (stopContingency == null) return;
        // The trailing stop's first order is captured before disconnecting so it can be filled
        // while the connection is down.
        final CVSOrder trailingStop = waitForFirstOrder(stopContingency, controller, logger);
        if (trailingStop == null) return;

        // Disconnect
        if (!disconnect(controller, logger)) return;
        pause();
        // From here until reconnect, each failed fill calls reconnect before returning so the run
        // does not end with the connection down; reconnect's result is ignored on those paths.
        final CVSOrder filledReplacedOrder2 = fillOrder(filledReplacedOrder, reconnectFillQty, controller, logger);
        if (filledReplacedOrder2 == null) {
            reconnect(controller, logger);
            return;
        }
        pause();

        // Execute order (first)
        pause();
        // Each split-exit order is filled by 1 while disconnected, so both exits move together
        // before the stop fill.
        if (fillOrder(ocoBuy1, fillQtySplit1, controller, logger) == null) {
            reconnect(controller, logger);
            return;
        }

        // Execute order (second)
        if (fillOrder(ocoBuy2, fillQtySplit2, controller, logger) == null) {
            reconnect(controller, logger);
            return;
        }
        pause();
        pause();

        // Execute order (trailing stop)
        if (fillOrder(trailingStop, fillQtyTrailingStop, controller, logger) == null) {
            // Any failure of the trailing-stop fill of 10 also reconnects first.
            reconnect(controller, logger);
            return;
        }
        pause();
        pause();

        // Reconnect
        if (!reconnect(controller, logger)) return;
        pause();
        pause();
        // S2 checkpoint after reconnecting; the fifth argument is 0 + 6 = 6.
        if (!verifyEntryAndExit(contingency, S2_unplacedBuys, S2_placedBuys, S2_filledEntry, S2_filledExit + S2_remainingSells, S2_stopSells, controller, logger)) return;

        // fill the entry order again
        pause();
        // Fills the entry by 10 through the order returned by the disconnected fill, bringing the
        // entry total to 16 of 20.
        if (fillOrder(filledReplacedOrder2, fillGateway3, controller, logger) == null) return;
        pause();
        if (!verifyEntryAndExit(contingency, S3_unplacedBuys, S3_placedBuys, S3_filledEntry, S3_filledExit + S3_remainingSells, S3_stopSells, controller, logger)) return;

        pause();
        // The split-exit list is read again after the S3 check, so the next fills go to the orders
        // placed at that point rather than to ocoBuy1 and ocoBuy2.
        final ObjectList orders2 = waitForPlacedOrders(exitOco, controller, logger);
        if (orders2 == null) return;
        final CVSOrder ocoBuy3 = (CVSOrder) orders2.first();
        final CVSOrder ocoBuy4 = (CVSOrder) orders2.last();
        orders2.release();

        // Execute order (third)
        if (fillOrder(ocoBuy3, fillQtySplit3, controller, logger) == null) return;

        // Execute order (fourth)
        if (fillOrder(ocoBuy4, fillQtySplit4, controller, logger) == null) return;

        pause();
        pause();
        // Final checkpoint; the fifth argument is 0 + 4 = 4.
        if (!verifyEntryAndExit(contingency, S4_unplacedBuys, S4_placedBuys, S4_filledEntry, S4_filledExit + S4_remainingSells, S4_stopSells, controller, logger)) return;

        // Reached only when every earlier step passed; any early return skips both succeed and
        // cancelAll.
        succeed("passed");
        pricesController.cancelAll();
        pause();
        pause();
    }
}
