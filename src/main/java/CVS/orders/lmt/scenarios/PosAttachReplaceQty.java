/*
 * Runs a stop-loss check on a sold position in which the exit is resized and repriced both before
 * and after a save, filled, and then rebuilt from the saved XML. It places a 3-lot SELL entry and
 * fills all of it, then attaches a stop exit to the first position record. The exit is cut to 2,
 * repriced and saved, then cut to 1, repriced again and filled for 1. A contingency is loaded from
 * the save for the same position record, and its counts and COMPLETE_FILLED status are checked.
 * Every inherited helper yields null or false on failure, which ends the run before succeed.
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
 * Scenario POS-E: After attach, replace qty and price, save, replace again,
 * fill replaced order, recreate from save, validate child fill.
 */
public class PosAttachReplaceQty extends StopLossScenario {

    /**
     * Creates the scenario.
     */
    public PosAttachReplaceQty() {
        super("POS - E - attach to position, save, replace the placed order's qty and price, then fill placed, load");
        addStep("Position: Sold 3 @ASK + 100 ticks");
        addStep("Attach: Buy 3 STOP @ASK + 120 ticks");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 3 filled");
        addStep("Replace: Buy 3 STOP @ASK + 120");
        addStep("   with: Buy 2 STOP @ASK + 120");
        addStep("Verify: Buy 2 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 2 filled");
        addStep("Replace: Buy 2 STOP @ASK + 120");
        addStep("   with: Buy 2 STOP @ASK + 115");
        addStep("Verify: Buy 2 STOP");
        addStep("Verify: Entry 0 / 3 filled");
        addStep("Verify: Exit 0 / 2 filled");
        addStep("Save");
        addStep("Replace: Buy 2 STOP @ASK + 115");
        addStep("   with: Buy 1 STOP @ASK + 115");
        addStep("Replace: Buy 1 STOP @ASK + 115");
        addStep("   with: Buy 1 STOP @ASK + 110");
        addStep("Fill Placed: +1");
        addStep("Load");
        addStep("Status: COMPLETE_FILLED");
    }

    /**
     * The only exit fill happens before the load, so the final checks run against a contingency
     * built from XML saved while the exit still stood at 2 lots.
     */
    @Override
    /** Runs the scenario steps. */
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal symbol applies only when OrderSlotRegistry has no primary contract.
        String symbolName = "ECL1-";
        Contract slotContract = OrderSlotRegistry.getInstance().getPrimary();
        if (slotContract != null) {
            symbolName = slotContract.getName();
        }
        // With side fixed to SELL, each BUY arm of the price formulas below is unused in this run.
        final Side side = Side.SELL;
        final int positionQty = 3;
        final int attachReplacedQty = 2;
        final int entryTicks = 100;
        final int stopTicks = 120;
        // The tick distances used for the two reprices are 95 and then 80 above the ask.
        final int repricedStopTicks = 95;
        final int replacedQty = 1;
        final int repricedAgainTicks = 80;
        final int placedPartialFill = 1;

        // The initial counts are checked once after the attach. The replaced counts are checked
        // twice, after the resize to 2 and after the reprice. The final counts are checked after
        // the load.
        final int verifyEntryFilledInitial = 0;
        final int verifyEntryTotalInitial = 3;
        final int verifyExitTotalInitial = 3;
        final int verifyExitFilledInitial = 0;
        final int verifyEntryFilledReplaced = 0;
        final int verifyEntryTotalReplaced = 3;
        final int verifyExitTotalReplaced = 2;
        final int verifyExitFilledReplaced = 0;
        final int verifyEntryFilledFinal = 0;
        final int verifyEntryTotalFinal = 3;
        final int verifyExitTotalFinal = 0;
        final int verifyExitFilledFinal = 1;

        // account is only checked for null, and a null result stops the run before succeed.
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

        // Example for SELL: ask 50.00 and tick 0.01 give 50.00 + 1.00 = 51.00.
        double entryPrice = side == Side.BUY
                ? prices.getDisplayBid() - (contract.getTickSize() * entryTicks)
                : prices.getDisplayAsk() + (contract.getTickSize() * entryTicks);

        CVSOrder entryOrder = placeOrder(side, positionQty, contract, entryPrice, controller, logger);
        if (entryOrder == null) {
            return;
        }

        CVSOrder entryFilled = fillOrder(entryOrder, positionQty, controller, logger);
        if (entryFilled == null) {
            return;
        }

        // The SELL stop is measured from the displayed bid: bid 49.99 gives 49.99 + 1.20 = 51.19.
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

        // Casts the first history element to FilledOrder, which throws ClassCastException for any
        // other type. The same reference is the anchor for the later load.
        FilledOrder orderForAttach = (FilledOrder) orderHistory.first();

        OrderContingency contingency = attachContingency(stopDescriptor, orderForAttach, controller, logger);
        if (contingency == null) {
            return;
        }

        pause();

        // Initial check: 3 - 0 = 3 is passed as the fifth argument and -1 as the sixth.
        if (verifyEntryAndExit(contingency, verifyEntryTotalInitial, verifyEntryFilledInitial, verifyExitFilledInitial,
                verifyExitTotalInitial - verifyExitFilledInitial, -1, controller, logger) == false) {
            return;
        }

        CVSOrder placed = waitForFirstOrder(contingency, controller, logger);
        if (placed == null) {
            return;
        }

        // Cuts the exit from 3 to 2, so the next check expects exit total 2, passed as 2 - 0 = 2.
        CVSOrder replaced = replaceOrderQty(placed, attachReplacedQty, controller, logger);
        if (replaced == null) {
            return;
        }

        pause();

        if (verifyEntryAndExit(contingency, verifyEntryTotalReplaced, verifyEntryFilledReplaced, verifyExitFilledReplaced,
                verifyExitTotalReplaced - verifyExitFilledReplaced, -1, controller, logger) == false) {
            return;
        }

        // Reprices the 2-lot exit to 95 ticks above the ask for SELL (50.00 + 0.95 = 50.95). The
        // quantity is unchanged, so the same counts are checked again.
        CVSOrder repricedReplacement = replaceOrderPrice(replaced, side == Side.BUY
                ? prices.getDisplayBid() - (contract.getTickSize() * repricedStopTicks)
                : prices.getDisplayAsk() + (contract.getTickSize() * repricedStopTicks), controller, logger);
        if (repricedReplacement == null) {
            return;
        }

        pause();

        if (verifyEntryAndExit(contingency, verifyEntryTotalReplaced, verifyEntryFilledReplaced, verifyExitFilledReplaced,
                verifyExitTotalReplaced - verifyExitFilledReplaced, -1, controller, logger) == false) {
            return;
        }

        // The save captures the contingency after both changes to the exit and before the later
        // resize, reprice and fill.
        XmlNode saved = saveContingency(contingency, controller, logger);
        if (saved == null) {
            return;
        }

        pause();

        // Each later action takes the order returned just before it: repricedReplacement, then
        // repricedReplacement2, then repricedReplacement3.
        CVSOrder repricedReplacement2 = replaceOrderQty(repricedReplacement, replacedQty, controller, logger);
        if (repricedReplacement2 == null) {
            return;
        }

        pause();

        // The second reprice is 80 ticks above the ask for SELL (50.00 + 0.80 = 50.80).
        CVSOrder repricedReplacement3 = replaceOrderPrice(repricedReplacement2, side == Side.BUY
                ? prices.getDisplayBid() - (contract.getTickSize() * repricedAgainTicks)
                : prices.getDisplayAsk() + (contract.getTickSize() * repricedAgainTicks), controller, logger);
        if (repricedReplacement3 == null) {
            return;
        }

        pause();

        // Fills the single remaining lot, 1 of 1.
        CVSOrder filledByClient = fillOrder(repricedReplacement3, placedPartialFill, controller, logger);
        if (filledByClient == null) {
            return;
        }

        pause();

        // The load uses the saved node and the original FilledOrder, and the count check follows
        // directly, with no pause in between.
        OrderContingency recreated = loadContingencyForOrder(saved, orderForAttach, controller, logger);
        if (recreated == null) {
            return;
        }

        // Final counts pass 0 - 1 = -1 as the fifth argument.
        if (verifyEntryAndExit(recreated, verifyEntryTotalFinal, verifyEntryFilledFinal, verifyExitFilledFinal,
                verifyExitTotalFinal - verifyExitFilledFinal, -1, controller, logger) == false) {
            return;
        }

        // succeed is reached only if the recreated contingency reports COMPLETE_FILLED.
        if (verifyStatus(recreated, OrderState2.COMPLETE_FILLED, controller, logger) == false) {
            return;
        }

        succeed("passed");
    }
}
