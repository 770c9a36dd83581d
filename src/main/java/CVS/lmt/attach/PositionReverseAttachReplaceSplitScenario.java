/*
 * Sells 5 lots, fills them, attaches a reversed stop-loss plus split exit built by
 * createReversedDescriptor, and verifies orders sized at twice the position (3 + 7 = 10). It then
 * saves the contingency to XML, replaces only the second split's quantity (7 to 10), loads the
 * saved XML onto the same position and verifies again. The saved XmlNode is taken before the
 * replacement, so the load starts from the original split sizes. Any null or false helper result
 * ends execute without succeed.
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
 * Scenario I — Attach a Reverse OCO Stop Loss + Split Profitable Exit to an
 * existing position, save, replace the quantity of the second split order,
 * load the saved config, and verify.
 *
 * POS - I - attach to position with Reverse, save, replace split qty, load
 */
public class PositionReverseAttachReplaceSplitScenario extends SplitBracketExitScenario {

    /**
     * The labels only describe the run; the quantities actually used are the constants in execute.
     */
    public PositionReverseAttachReplaceSplitScenario() {
        super("POS - I - attach to position with Reverse, save, replace split qty, load");
        addStep("Position: Sold 5 @ASK + 100 ticks");
        addStep("Attach: Reverse OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 10 placed (3 + 7)");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Replace split 2: Buy 7 @BID + 100");
        addStep("           with: Buy 10 @BID + 100");
        addStep("Load");
        addStep("Verify: Buy 13 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only when OrderSlotRegistry reports no primary contract.
        String contractName = "ECL1-";
        Contract active = OrderSlotRegistry.getInstance().getPrimary();
        if (active != null) contractName = active.getName();

        // With SELL, the entry is placed above the ask, the stop above the bid and the splits
        // below the bid.
        final Side side = Side.SELL;
        final int positionQty = 5;
        // The split sizes add up to 10, twice the 5-lot position, which matches the reversed
        // descriptor used below.
        final int splitQty1 = 3;
        final int splitQty2 = 7;
        final int newSplitQty2 = 10;
        final int entryPriceTicks = 100;
        final int splitPriceTicks1 = 100;
        final int splitPriceTicks2 = 120;
        final int stopLossPriceTicks = 120;
        // After the attach, the combined unfilled split value is 10 + 10 = 20; after the load it
        // is 13 + 10 = 23, and the filled and OCO counts stay at 0 and 5.
        final int invalidChecks = 0;
        final int oco = 5;
        final int entryUnfilledChecks = 0;
        final int splitUnfilledChecks1 = 10;
        final int splitUnfilledChecks2 = 10;
        final int splitFilledChecks = 0;
        final int invalidChecks2 = 0;
        final int oco2 = 5;
        final int entryUnfilledChecks2 = 0;
        final int splitUnfilledChecks3 = 13;
        final int splitUnfilledChecks4 = 10;
        final int splitFilledChecks2 = 0;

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

        // The full 5 lots are filled before anything is attached.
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

        // createReversedDescriptor is used here in place of the standard descriptor, with the same
        // entryOrder and prices.
        OcoSplitBracketExit descriptor = createReversedDescriptor(entryOrder, stopLossTriggerPrice, splitTriggerPrice1, splitTriggerPrice2);
        if (descriptor == null) return;

        pause();

        // The first filled position is the target of both the attach and the later load.
        ObjectList<FilledOrder> filledPositions = fetchPositions(entryFilledOrder, controller, logger);
        if (filledPositions == null) return;

        OrderContingency contingency = attachContingency(descriptor, filledPositions.first(), controller, logger);
        if (contingency == null) return;

        pause();

        // This verification runs right after the attach, with the pre-replacement counts.
        if (!verifyEntryAndExit(contingency, invalidChecks, oco, splitFilledChecks, splitUnfilledChecks1 + splitUnfilledChecks2, entryUnfilledChecks, controller, logger)) return;

        OrderContingency stopLossExit = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopLossExit == null) return;

        // The returned stop order is unused; a null result stops the run.
        if (waitForFirstOrder(stopLossExit, controller, logger) == null) return;

        OrderContingency splitExit = fetchMember(contingency, OrderType.SPLIT_PROFITABLE_EXIT, controller, logger);
        if (splitExit == null) return;

        // Indexes 0 and 1 are read next, so two placed split orders are needed.
        ObjectList<CVSOrder> splitOrders = waitForPlacedOrders(splitExit, controller, logger);
        if (splitOrders == null) return;

        CVSOrder split1 = splitOrders.first();
        CVSOrder split2 = splitOrders.get(1);

        // make split2 the order with splitQty2
        if (split1.getTotalQty() == splitQty2 && split2.getTotalQty() == splitQty1) {
            // The pair is swapped only when the totals are exactly 7 then 3; any other pair keeps
            // the list order.
            split1 = splitOrders.get(1);
            split2 = splitOrders.first();
        }

        // The split1 and split2 references are still used after the list is released.
        splitOrders.release();

        // The XML is captured while the splits are still 3 + 7.
        XmlNode savedContingency = saveContingency(contingency, controller, logger);
        if (savedContingency == null) return;

        pause();

        // Only split 2 is replaced, raising it from 7 to 10; split 1 is left at 3, which gives the
        // 13 named in the step labels.
        if (replaceOrderQty(split2, newSplitQty2, controller, logger) == null) return;

        pause();

        // The configuration saved at 3 + 7 is loaded onto the same position after the replacement.
        OrderContingency loadedContingency = loadContingencyForAccount(savedContingency, filledPositions.first(), controller, logger);
        if (loadedContingency == null) return;

        // Expected counts are 5 for OCO, 0 filled split and 23 unfilled split.
        if (!verifyEntryAndExit(loadedContingency, invalidChecks2, oco2, splitFilledChecks2, splitUnfilledChecks3 + splitUnfilledChecks4, entryUnfilledChecks2, controller, logger)) return;

        // This is reached only when both verifications have passed.
        succeed("passed");
    }
}
