/*
 * Runs one end-to-end stop-loss check on a sold position. It places a 3-lot SELL entry and fills
 * all of it, then builds a stop exit descriptor and attaches it to the first position record. The
 * exit order is then repriced, saved, resized, partly filled and resized again before a
 * contingency is rebuilt from the saved XML and filled once more. Each step is an inherited helper
 * that yields null or false on failure, and execute returns at the first such result, so succeed
 * is reached only when every step and check passes. Each replace or fill acts on the order
 * returned by the step before it.
 */
package CVS.orders.lmt.scenarios;

import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.xml.XmlNode;

/**
 * Scenario POS-F: attach to a position, reprice, save, replace the placed
 * order's qty, partially fill it, replace its qty again, load from the saved
 * contingency and fill the rest.
 */
public class PosAttachCancelPartial extends StopLossScenario {

    /**
     * Creates the scenario.
     */
    public PosAttachCancelPartial() {
        super("POS - F - attach to position, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load");
        addStep("Position: Sold 3 @ASK + 100 ticks");
        addStep("Attach: Buy 3 STOP @ASK + 120 ticks");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Replace: Buy 3 STOP @ASK + 120");
        addStep("   with: Buy 3 STOP @ASK + 115");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Save");
        addStep("Replace: Buy 3 STOP @ASK + 115");
        addStep("   with: Buy 5 STOP @ASK + 115");
        addStep("Partial Fill Placed: +1");
        addStep("Replace: Buy 5 STOP @ASK + 115");
        addStep("   with: Buy 1 STOP @ASK + 115");
        addStep("Load");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 1 / 2 filled");
        addStep("Fill Placed: +1");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 2 / 2 filled");
        addStep("Status: COMPLETE_FILLED");
    }

    /**
     * Two fills reach the exit order, 1 before the load and 1 after it, which is why the last
     * count check expects 2 exit fills.
     */
    @Override
    /** Runs the scenario steps. */
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal symbol is used only when OrderSlotRegistry has no primary contract;
        // otherwise the primary contract's name is looked up again through loadContract.
        String symbolName = "ECL1-";
        Contract slotContract = OrderSlotRegistry.getInstance().getPrimary();
        if (slotContract != null) {
            symbolName = slotContract.getName();
        }
        // side is fixed to SELL, so every side == Side.BUY test below takes its SELL arm.
        final Side side = Side.SELL;
        final int positionQty = 3;
        final int attachPartialFill = 1;
        final int entryTicks = 100;
        final int stopTicks = 120;
        final int repricedStopTicks = 115;
        // The exit is resized twice after the save: first to 5, then, once 1 contract has filled,
        // to 1.
        final int replacedQty = 5;
        final int finalReplacedQty = 1;
        final int secondFill = 1;

        // Stage 1 is checked before any exit fill, stage 2 after the load, and stage 3 after the
        // second fill; each exit pair is passed as filled and as total minus filled.
        final int verifyEntryFilledStage1 = 0;
        final int verifyEntryTotalStage1 = 3;
        final int verifyExitTotalStage1 = 3;
        final int verifyExitFilledStage1 = 0;

        final int verifyEntryFilledStage2 = 0;
        final int verifyEntryTotalStage2 = 3;
        final int verifyExitTotalStage2 = 1;
        final int verifyExitFilledStage2 = 1;

        final int verifyEntryFilledStage3 = 0;
        final int verifyEntryTotalStage3 = 3;
        final int verifyExitTotalStage3 = 0;
        final int verifyExitFilledStage3 = 2;

        // account is only checked for null here; a null result ends the run without reaching
        // succeed.
        AccountDescription account = loadAccount(controller, logger);
        if (account == null) {
            return;
        }

        Contract contract = loadContract(symbolName, controller, logger);
        if (contract == null) {
            return;
        }

        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) {
            return;
        }

        // For SELL the entry sits 100 ticks above the displayed ask: with ask 50.00 and tick size
        // 0.01 it is 50.00 + 0.01 * 100 = 51.00.
        double entryPrice = side == Side.BUY
                ? prices.getDisplayBid() - (contract.getTickSize() * entryTicks)
                : prices.getDisplayAsk() + (contract.getTickSize() * entryTicks);

        CVSOrder entryOrder = placeOrder(side, positionQty, contract, entryPrice, controller, logger);
        if (entryOrder == null) {
            return;
        }

        // Filling all 3 creates the whole position before anything is attached.
        CVSOrder entryFilled = fillOrder(entryOrder, positionQty, controller, logger);
        if (entryFilled == null) {
            return;
        }

        // The SELL stop is measured from the displayed bid: with bid 49.99 and tick 0.01 it is
        // 49.99 + 1.20 = 51.19. It uses the same snapshot as the entry.
        double stopPrice = side == Side.BUY
                ? prices.getDisplayAsk() - (contract.getTickSize() * stopTicks)
                : prices.getDisplayBid() + (contract.getTickSize() * stopTicks);

        StopLossExitDescriptor stopDescriptor = createStopDescriptor(entryFilled, stopPrice);
        if (stopDescriptor == null) {
            return;
        }

        pause();

        ObjectList orderHistory = fetchPositions(entryFilled, controller, logger);
        if (orderHistory == null) {
            return;
        }

        // The attach target is the first element of the fetched history, cast to FilledOrder; any
        // element of another type throws ClassCastException. The same object is reused when
        // loading from the save.
        FilledOrder orderForAttach = (FilledOrder) orderHistory.first();

        OrderContingency contingency = attachContingency(stopDescriptor, orderForAttach, controller, logger);
        if (contingency == null) {
            return;
        }

        pause();

        // With total 3 and filled 0, the fifth argument is 3 - 0 = 3. The trailing -1 is passed
        // unchanged at every check in this file.
        if (verifyEntryAndExit(contingency, verifyEntryTotalStage1, verifyEntryFilledStage1, verifyExitFilledStage1,
                verifyExitTotalStage1 - verifyExitFilledStage1, -1, controller, logger) == false) {
            return;
        }

        // The returned order is the exit order that the reprice, the resizes and the first fill
        // work on.
        CVSOrder placed = waitForFirstOrder(contingency, controller, logger);
        if (placed == null) {
            return;
        }

        // For SELL the new stop is 115 ticks above the ask (50.00 + 1.15 = 51.15 in the example
        // above). The quantity stays 3, so the stage 1 counts are checked again.
        CVSOrder placedReplaced = replaceOrderPrice(placed, side == Side.BUY
                ? prices.getDisplayBid() - (contract.getTickSize() * repricedStopTicks)
                : prices.getDisplayAsk() + (contract.getTickSize() * repricedStopTicks), controller, logger);
        if (placedReplaced == null) {
            return;
        }

        pause();

        if (verifyEntryAndExit(contingency, verifyEntryTotalStage1, verifyEntryFilledStage1, verifyExitFilledStage1,
                verifyExitTotalStage1 - verifyExitFilledStage1, -1, controller, logger) == false) {
            return;
        }

        // The save is taken after the reprice and before any quantity change or fill, and the
        // returned node is what the load uses later.
        XmlNode saved = saveContingency(contingency, controller, logger);
        if (saved == null) {
            return;
        }

        pause();

        // The chain runs placedReplaced, then placedReplaced2, then partiallyFilled, then
        // fullyReplaced, so each action works on the latest order returned.
        CVSOrder placedReplaced2 = replaceOrderQty(placedReplaced, replacedQty, controller, logger);
        if (placedReplaced2 == null) {
            return;
        }

        pause();

        // Fills 1 of the 5 now working, leaving 5 - 1 = 4 until the next replace sets the quantity
        // to 1.
        CVSOrder partiallyFilled = fillOrder(placedReplaced2, attachPartialFill, controller, logger);
        if (partiallyFilled == null) {
            return;
        }

        pause();

        CVSOrder fullyReplaced = replaceOrderQty(partiallyFilled, finalReplacedQty, controller, logger);
        if (fullyReplaced == null) {
            return;
        }

        pause();

        // Rebuilds a contingency from the XML saved before the resizes and the fill, bound to the
        // same FilledOrder used for the attach. All later checks use recreated.
        OrderContingency recreated = loadContingencyForOrder(saved, orderForAttach, controller, logger);
        if (recreated == null) {
            return;
        }

        pause();

        // After the load, exit total 1 and filled 1 give 1 - 1 = 0 as the fifth argument.
        if (verifyEntryAndExit(recreated, verifyEntryTotalStage2, verifyEntryFilledStage2, verifyExitFilledStage2,
                verifyExitTotalStage2 - verifyExitFilledStage2, -1, controller, logger) == false) {
            return;
        }

        // The exit order is fetched again from the recreated contingency, so the second fill
        // targets the order that it reports.
        CVSOrder restored = waitForFirstOrder(recreated, controller, logger);
        if (restored == null) {
            return;
        }

        CVSOrder filledAfterLoad = fillOrder(restored, secondFill, controller, logger);
        if (filledAfterLoad == null) {
            return;
        }

        pause();

        // Final counts give 0 - 2 = -2 as the fifth argument.
        if (verifyEntryAndExit(recreated, verifyEntryTotalStage3, verifyEntryFilledStage3, verifyExitFilledStage3,
                verifyExitTotalStage3 - verifyExitFilledStage3, -1, controller, logger) == false) {
            return;
        }

        // The run passes only if the recreated contingency also reports COMPLETE_FILLED.
        if (verifyStatus(recreated, OrderState2.COMPLETE_FILLED, controller, logger) == false) {
            return;
        }

        succeed("passed");
    }
}
