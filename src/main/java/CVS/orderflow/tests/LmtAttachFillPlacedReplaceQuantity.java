/*
 * Runs a scripted scale-out scenario on a sell limit entry. It places the entry and partly fills
 * it, reprices it, and attaches a contingency of buy exits built from a fixed-increment split. It
 * then alternates simulated fills and replaces, checking placed and filled counts after each. The
 * constructor records the step text, and execute carries the steps out through helpers inherited
 * from ScaleOutTest. Every helper result is checked at once, and any null, false or short count
 * returns early, so recordResult("passed") is reached only when every stage succeeds.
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

public class LmtAttachFillPlacedReplaceQuantity extends ScaleOutTest {

    /**
     * The name and step strings are descriptive text only; execute never reads them and takes
     * every number it checks from its own constants.
     */
    public LmtAttachFillPlacedReplaceQuantity() {
        super("LMT - N - attach to replaced partial filled order, then fill order, fill placed, replace order quantity");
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
        addStep("Fill Placed: +2");
        addStep("Verify: Buy 8 placed (2 + 4 + 2)");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 2 filled");
        addStep("Replace: @ASK + 52 ticks");
        addStep("Verify: Buy 8 placed (2 + 4 + 2)");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 2 filled");
        addStep("Replace: 6 / 8 instead of 10 / 12");
        addStep("Verify: Buy 8 placed (2 + 4 + 2)");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This literal symbol is used only when the registry has no primary contract; otherwise
        // the registry contract's name replaces it.
        String contractSymbol = "ECL1-";
        Contract maybe = OrderSlotRegistry.getInstance().getPrimary();
        if (maybe != null) {
            contractSymbol = maybe.getName();
        }

        // The expected counts follow from these inputs: 12 are ordered and 2 fill before the
        // attach, then the order takes +3 and the exits take +2. So the exits placed go from 10 to
        // 8, and the exit fills go from 0 to 2.
        final Side side = Side.SELL;
        final int entryQuantity = 12;
        final int attachTotalQuantity = 10;
        final int entryFillQuantity = 2;
        final int orderFillQuantity = 3;
        final int placedFillQuantity = 2;
        final int replacedQuantity = 6;
        final int entryPriceTicks = 50;
        final int replacePriceTicks = 55;
        final int replacePriceTicksTwo = 52;
        final int tickIncrement = 2;

        final int verifyAfterAttachFill = 10;
        final int entryFilledAfterOrderFill = 3;
        final int exitFilledAfterOrderFill = 0;
        final int verifyAfterPlacedFill = 8;
        final int exitFilledAfterPlacedFill = 2;
        final int verifyAfterFinalReplace = 8;

        // Account, contract and price snapshot are loaded in that order, and each is needed by the
        // next step; a null at any point ends the run with no result recorded.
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

        // Only the SELL branch runs here. With an ask of 100.00 and a tick of 0.01, the entry is
        // 100.00 + 0.01 × 50 = 100.50; the BUY branch mirrors this below the bid.
        double entryPrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() + contract.getTickSize() * entryPriceTicks;

        CVSOrder entryOrder = placeOrder(side, entryQuantity, contract, entryPrice, controller, logger);
        if (entryOrder == null) {
            return;
        }

        // The order reference is reassigned from each fill or replace, so later calls act on the
        // returned order. The wait runs before the null check, so it happens even when the fill
        // fails.
        entryOrder = fillOrder(entryOrder, entryFillQuantity, controller, logger);
        awaitUpdate();
        if (entryOrder == null) {
            return;
        }

        // With the same figures, the reprice moves the entry to 100.00 + 0.55 = 100.55.
        double replacePrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * replacePriceTicks
                : range.getDisplayAsk() + contract.getTickSize() * replacePriceTicks;

        entryOrder = replaceOrderPrice(entryOrder, replacePrice, controller, logger);
        awaitUpdate();
        if (entryOrder == null) {
            return;
        }

        // The exit ladder starts on the other side of the snapshot price. For SELL it is the ask
        // minus 50 ticks, which is 99.50 in the example.
        double incrementStart = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() - contract.getTickSize() * entryPriceTicks;

        // Builds the split from the repriced entry with a total of 10 and a 2-tick step, starting
        // at incrementStart. The split must exist before attachContingency, which consumes it.
        FixedSplitQuantity scale = createScaleInByIncrement(entryOrder, contract, attachTotalQuantity, 3, tickIncrement, incrementStart);
        if (scale == null) {
            return;
        }

        awaitUpdate();

        // The first check after the attach expects 10 exits placed and nothing filled on either
        // side.
        OrderContingency contingency = attachContingency(scale, entryOrder, controller, logger);
        if (contingency == null) {
            return;
        }

        // Throughout this file, the numeric arguments line up with the step text as a constant 10,
        // then entry filled, exit placed and exit filled.
        if (!verifyEntryAndExitPlaced(contingency, verifyAfterAttachFill, 0, verifyAfterAttachFill, 0, controller, logger)) {
            return;
        }

        // Fills 3 more on the entry. The exits stay at 10 placed, and only the entry filled count
        // moves, to 3.
        CVSOrder replacedEntry = fillOrder(entryOrder, orderFillQuantity, controller, logger);
        awaitUpdate();
        if (replacedEntry == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, verifyAfterAttachFill, entryFilledAfterOrderFill, verifyAfterAttachFill, exitFilledAfterOrderFill, controller, logger)) {
            return;
        }

        // fillPlacedOrders returns how many exit units it filled, and any count other than the
        // requested 2 ends the run.
        int filledPlaced = fillPlacedOrders(contingency, placedFillQuantity, controller, logger);
        awaitUpdate();
        if (filledPlaced != placedFillQuantity) {
            return;
        }

        // After 2 exit units fill, exits placed drop from 10 to 8 and exit filled rises to 2.
        // Entry filled stays at orderFillQuantity, which is 3.
        if (!verifyEntryAndExitPlaced(contingency, verifyAfterAttachFill, orderFillQuantity, verifyAfterPlacedFill, exitFilledAfterPlacedFill, controller, logger)) {
            return;
        }

        // The second reprice is 52 ticks above the ask, which is 100.52 in the example. The counts
        // checked next are the same as in the previous check.
        CVSOrder replacedEntryTwo = replaceOrderPrice(replacedEntry, side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * replacePriceTicksTwo
                : range.getDisplayAsk() + contract.getTickSize() * replacePriceTicksTwo, controller, logger);
        awaitUpdate();
        if (replacedEntryTwo == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, verifyAfterAttachFill, orderFillQuantity, verifyAfterFinalReplace, exitFilledAfterPlacedFill, controller, logger)) {
            return;
        }

        // Changes the entry quantity to replacedQuantity, which is 6. The check after it expects
        // the same 3 entry filled, 8 exits placed and 2 exit filled as before the change.
        CVSOrder replacedEntryThree = replaceOrderQty(replacedEntryTwo, replacedQuantity, controller, logger);
        awaitUpdate();
        if (replacedEntryThree == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, verifyAfterAttachFill, orderFillQuantity, verifyAfterFinalReplace, exitFilledAfterPlacedFill, controller, logger)) {
            return;
        }

        recordResult("passed");
    }
}
