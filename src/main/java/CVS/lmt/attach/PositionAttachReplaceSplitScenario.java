/*
 * Sells 8 lots, fills them, attaches an OCO stop-loss plus split profitable exit to the position,
 * and verifies the contingency. It then saves the contingency to XML, replaces the two split
 * orders' quantities (3 to 2 and 5 to 6), loads the saved XML against the same position and
 * verifies again. The saved XmlNode is captured before the replacements, so the load works from
 * the configuration as it stood at save time. Each helper result is null-checked or false-checked,
 * and any failure ends execute without succeed.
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
 * Scenario H — Attach OCO Stop Loss + Split Profitable Exit to an existing
 * position, save, replace both split quantities in opposite directions,
 * load the saved config, and verify.
 *
 * POS - H - attach to position, save, replace both splits qty in opposite direction, load
 */
public class PositionAttachReplaceSplitScenario extends SplitBracketExitScenario {

    /**
     * Step labels are descriptive only; the split quantities and expected counts that drive
     * execution are the constants declared in execute.
     */
    public PositionAttachReplaceSplitScenario() {
        super("POS - H - attach to position, save, replace both splits qty in opposite direction, load");
        addStep("Position: Sold 8 @ASK + 100 ticks");
        addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 8 placed (3 + 5)");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 8 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Replace split 1: Buy 3 @BID + 100");
        addStep("           with: Buy 2 @BID + 100");
        addStep("Replace split 1: Buy 5 @BID + 100");
        addStep("           with: Buy 6 @BID + 100");
        addStep("Load");
        addStep("Verify: Buy 8 placed");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 8 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This fallback name applies only when OrderSlotRegistry reports no primary contract.
        String contractName = "ECL1-";
        Contract active = OrderSlotRegistry.getInstance().getPrimary();
        if (active != null) contractName = active.getName();

        // With SELL, every price ternary takes its second branch: the entry goes above the ask,
        // the stop goes above the bid and the splits go below the bid.
        final Side side = Side.SELL;
        final int positionQty = 8;
        final int splitQty1 = 3;
        final int splitQty2 = 5;
        final int newSplitQty1 = 2;
        final int newSplitQty2 = 6;
        final int entryPriceTicks = 100;
        final int splitPriceTicks1 = 100;
        final int splitPriceTicks2 = 120;
        final int stopLossPriceTicks = 120;
        // The first group of counts is checked right after attach, and the second group (the names
        // ending in 2, plus unfilled checks 3 and 4) is checked after the load; both groups pass 8
        // + 8 = 16 as the combined unfilled split value.
        final int invalidChecks = 0;
        final int oco = 8;
        final int entryUnfilledChecks = 0;
        final int splitUnfilledChecks1 = 8;
        final int splitUnfilledChecks2 = 8;
        final int splitFilledChecks = 0;
        final int invalidChecks2 = 0;
        final int oco2 = 8;
        final int entryUnfilledChecks2 = 0;
        final int splitUnfilledChecks3 = 8;
        final int splitUnfilledChecks4 = 8;
        final int splitFilledChecks2 = 0;

        if (loadAccount(controller, logger) == null) return;

        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;

        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // With an ask of 50.00 and a tick size of 0.01, the sell entry is 50.00 + 100 × 0.01 =
        // 51.00.
        double entryTriggerPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * entryPriceTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * entryPriceTicks;

        CVSOrder entryOrder = placeOrder(side, positionQty, contract, entryTriggerPrice, controller, logger);
        if (entryOrder == null) return;

        // The whole 8 lots are filled, so the position that the contingency attaches to is 8.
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

        // This descriptor is built from entryOrder, the reference returned by placeOrder, rather
        // than from the filled reference.
        OcoSplitBracketExit descriptor = createStandardDescriptor(entryOrder, stopLossTriggerPrice, splitTriggerPrice1, splitTriggerPrice2);
        if (descriptor == null) return;

        pause();

        // The first filled position from this list is used both for the attach and, later, for the
        // load.
        ObjectList<FilledOrder> filledPositions = fetchPositions(entryFilledOrder, controller, logger);
        if (filledPositions == null) return;

        OrderContingency contingency = attachContingency(descriptor, filledPositions.first(), controller, logger);
        if (contingency == null) return;

        pause();

        if (!verifyEntryAndExit(contingency, invalidChecks, oco, splitFilledChecks, splitUnfilledChecks1 + splitUnfilledChecks2, entryUnfilledChecks, controller, logger)) return;

        // The stop-loss member is looked up by its OrderType within the attached contingency.
        OrderContingency stopLossExit = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopLossExit == null) return;

        // The returned order is discarded; only a null result matters here, and it stops the run
        // before the split orders are read.
        if (waitForFirstOrder(stopLossExit, controller, logger) == null) return;

        OrderContingency splitExit = fetchMember(contingency, OrderType.SPLIT_PROFITABLE_EXIT, controller, logger);
        if (splitExit == null) return;

        // The code then reads indexes 0 and 1 of this list, so it relies on at least two placed
        // split orders.
        ObjectList<CVSOrder> splitOrders = waitForPlacedOrders(splitExit, controller, logger);
        if (splitOrders == null) return;

        CVSOrder split1 = splitOrders.first();
        CVSOrder split2 = splitOrders.get(1);

        // make split1 the order with splitQty1
        if (split1.getTotalQty() == splitQty2 && split2.getTotalQty() == splitQty1) {
            // The pair is swapped only when the totals are exactly 5 then 3; any other pair keeps
            // the list order unchanged.
            split1 = splitOrders.get(1);
            split2 = splitOrders.first();
        }

        // The two order references taken above stay in use after the list is released.
        splitOrders.release();

        // The save happens before either replacement, so the stored XML describes the original 3 +
        // 5 split.
        XmlNode savedContingency = saveContingency(contingency, controller, logger);
        if (savedContingency == null) return;

        pause();

        // Split 1 is shrunk from 3 to 2.
        if (replaceOrderQty(split1, newSplitQty1, controller, logger) == null) return;

        pause();

        // Split 2 is grown from 5 to 6, which keeps the split total at 2 + 6 = 8, equal to the
        // position.
        if (replaceOrderQty(split2, newSplitQty2, controller, logger) == null) return;

        pause();

        // The configuration saved before the replacements is reapplied to the same first filled
        // position.
        OrderContingency loadedContingency = loadContingencyForAccount(savedContingency, filledPositions.first(), controller, logger);
        if (loadedContingency == null) return;

        // The expected counts after the load match those after the attach: 8 for OCO, 16 unfilled
        // split and 0 filled split.
        if (!verifyEntryAndExit(loadedContingency, invalidChecks2, oco2, splitFilledChecks2, splitUnfilledChecks3 + splitUnfilledChecks4, entryUnfilledChecks2, controller, logger)) return;

        // This is reached only when both verifications and all four helper lookups have succeeded.
        succeed("passed");
    }
}
