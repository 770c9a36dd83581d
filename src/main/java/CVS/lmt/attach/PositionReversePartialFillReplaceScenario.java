/*
 * Sells 5 lots, fills them, attaches a reversed stop-loss plus split exit (3 + 7 = 10 lots, twice
 * the position), verifies, and saves the contingency to XML. It then fills 1 lot on each split,
 * replaces both quantities on the orders returned by those fills, loads the saved XML onto the
 * same position and verifies again. The save precedes every fill and replacement, so the load
 * starts from the untouched configuration. Any null or false helper result ends execute without
 * succeed.
 */
package CVS.lmt.attach;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.xml.XmlNode;

/**
 * Scenario K — Attach Reverse Stop Loss + Split to a position, save,
 * partially fill splits, replace quantities, load, and verify.
 *
 * POS - K - attach to position with Reverse, save, partial fill splis, replace split qty, load
 */
public class PositionReversePartialFillReplaceScenario extends SplitBracketExitScenario {

    /**
     * These labels are descriptive only; execution uses the constants declared in execute.
     */
    public PositionReversePartialFillReplaceScenario() {
        super("POS - K - attach to position with Reverse, save, partial fill splis, replace split qty, load");
        addStep("Position: Sold 5 @ASK + 100 ticks");
        addStep("Attach: Reverse OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 10 placed (3 + 7)");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Partial fill split1: +1");
        addStep("Partial fill split2: +1");
        addStep("Replace split 1: Buy 2 @BID + 100");
        addStep("           with: Buy 1 @BID + 100");
        addStep("Replace split 2: Buy 6 @BID + 100");
        addStep("           with: Buy 7 @BID + 100");
        addStep("Load");
        addStep("Verify: Buy 8 placed");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fallback contract name applies only when OrderSlotRegistry has no primary contract.
        String contractName = "ECL1-";
        Contract active = OrderSlotRegistry.getInstance().getPrimary();
        if (active != null) contractName = active.getName();

        // With SELL, each price ternary takes its second branch.
        final Side side = Side.SELL;
        final int positionQty = 5;
        final int splitQty1 = 3;
        final int splitQty2 = 7;
        // One lot is filled on each split, so 3 becomes 2 remaining and 7 becomes 6 remaining, for
        // 2 filled in total.
        final int fillQty = 1;
        // After the fills, replaceOrderQty receives 1 for split 1 and 7 for split 2.
        final int newSplitQty1 = 1;
        final int newSplitQty2 = 7;
        final int entryPriceTicks = 100;
        final int splitPriceTicks1 = 100;
        final int splitPriceTicks2 = 120;
        final int stopLossPriceTicks = 120;
        // After the attach the combined unfilled split value is 10 + 10 = 20 with 0 filled; after
        // the load it is 8 + 8 = 16 with 2 filled, and OCO stays at 5.
        final int invalidChecks = 0;
        final int oco = 5;
        final int entryUnfilledChecks = 0;
        final int splitUnfilledChecks1 = 10;
        final int splitUnfilledChecks2 = 10;
        final int splitFilledChecks = 0;
        final int invalidChecks2 = 0;
        final int oco2 = 5;
        final int entryUnfilledChecks2 = 0;
        final int splitUnfilledChecks3 = 8;
        final int splitUnfilledChecks4 = 8;
        final int splitFilledChecks2 = 2;

        if (loadAccount(controller, logger) == null) return;

        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;

        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // With an ask of 50.00 and a tick size of 0.01, the sell entry is 51.00.
        double entryTriggerPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * entryPriceTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * entryPriceTicks;

        CVSOrder entryOrder = placeOrder(side, positionQty, contract, entryTriggerPrice, controller, logger);
        if (entryOrder == null) return;

        // The full 5-lot position is filled before the attach.
        CVSOrder entryFilledOrder = fillOrder(entryOrder, positionQty, controller, logger);
        if (entryFilledOrder == null) return;

        pause();

        // With a bid of 49.99 and a tick size of 0.01, the stop is 51.19 and the split targets are
        // 48.99 and 48.79.
        double stopLossTriggerPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() - contract.getTickSize() * stopLossPriceTicks
                : snapshot.getDisplayBid() + contract.getTickSize() * stopLossPriceTicks;
        double splitTriggerPrice1 = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * splitPriceTicks1
                : snapshot.getDisplayBid() - contract.getTickSize() * splitPriceTicks1;
        double splitTriggerPrice2 = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * splitPriceTicks2
                : snapshot.getDisplayBid() - contract.getTickSize() * splitPriceTicks2;

        // The reversed descriptor sizes the exits at twice the 5-lot position.
        OcoSplitBracketExit descriptor = createReversedDescriptor(entryOrder, stopLossTriggerPrice, splitTriggerPrice1, splitTriggerPrice2);
        if (descriptor == null) return;

        pause();

        // The first filled position is the target of both the attach and the load.
        ObjectList<FilledOrder> filledPositions = fetchPositions(entryFilledOrder, controller, logger);
        if (filledPositions == null) return;

        OrderContingency contingency = attachContingency(descriptor, filledPositions.first(), controller, logger);
        if (contingency == null) return;

        pause();

        // This first verification expects 0 filled split lots and 20 unfilled.
        if (!verifyEntryAndExit(contingency, invalidChecks, oco, splitFilledChecks, splitUnfilledChecks1 + splitUnfilledChecks2, entryUnfilledChecks, controller, logger)) return;

        OrderContingency stopLossExit = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopLossExit == null) return;

        // Only a null result matters here; the stop order itself is not used.
        if (waitForFirstOrder(stopLossExit, controller, logger) == null) return;

        OrderContingency splitExit = fetchMember(contingency, OrderType.SPLIT_PROFITABLE_EXIT, controller, logger);
        if (splitExit == null) return;

        ObjectList<CVSOrder> splitOrders = waitForPlacedOrders(splitExit, controller, logger);
        if (splitOrders == null) return;

        // Reading index 1 requires at least two placed split orders.
        CVSOrder split1 = splitOrders.first();
        CVSOrder split2 = splitOrders.get(1);

        // make split1 the order with splitQty1
        if (split1.getTotalQty() == splitQty2 && split2.getTotalQty() == splitQty1) {
            // The swap happens only for the exact pair 7 then 3; otherwise the list order is kept.
            split1 = splitOrders.get(1);
            split2 = splitOrders.first();
        }

        splitOrders.release();

        // The XML is captured at the 3 + 7 split, before any fill.
        XmlNode savedContingency = saveContingency(contingency, controller, logger);
        if (savedContingency == null) return;

        pause();

        // The reference returned by this fill, not the original split1, is the one replaced later.
        CVSOrder filledSplit1 = fillOrder(split1, fillQty, controller, logger);
        if (filledSplit1 == null) return;

        pause();

        // Split 2 is filled only after split 1 has been filled and the run has paused.
        CVSOrder filledSplit2 = fillOrder(split2, fillQty, controller, logger);
        if (filledSplit2 == null) return;

        pause();

        // The partly filled split 1 is replaced with a quantity of 1.
        if (replaceOrderQty(filledSplit1, newSplitQty1, controller, logger) == null) return;

        pause();

        // The partly filled split 2 is replaced with a quantity of 7.
        if (replaceOrderQty(filledSplit2, newSplitQty2, controller, logger) == null) return;

        pause();

        // The pre-fill configuration is loaded onto the position, which now has 2 split lots
        // filled.
        OrderContingency loadedContingency = loadContingencyForAccount(savedContingency, filledPositions.first(), controller, logger);
        if (loadedContingency == null) return;

        // Expected counts here are 5 for OCO, 2 filled split and 16 unfilled split.
        if (!verifyEntryAndExit(loadedContingency, invalidChecks2, oco2, splitFilledChecks2, splitUnfilledChecks3 + splitUnfilledChecks4, entryUnfilledChecks2, controller, logger)) return;

        // This is reached only after the post-load verification has passed.
        succeed("passed");
    }
}
