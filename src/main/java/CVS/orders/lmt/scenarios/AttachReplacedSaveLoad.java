/*
 * Runs a stop-loss scenario that checks a contingency survives a save and load. A limit sell of 20
 * is placed and filled by 2, its price is replaced, and a stop exit is attached to the replaced
 * order. After a further entry fill of 3 is verified, the contingency is saved to an XML node and
 * loaded back against the latest order. The loaded contingency must pass the same check as before
 * the save. Any null or false helper result ends execute before succeed.
 */
package CVS.orders.lmt.scenarios;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

public class AttachReplacedSaveLoad extends StopLossScenario {

    public AttachReplacedSaveLoad() {
        // The step texts describe the run for readers, but execute uses its own constants, so a
        // change to one does not change the other.
        super("LMT - G - attach to replaced partial filled order, then fill order, save, load");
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
        addStep("Save");
        addStep("Load");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        final String symbol;
        Contract roleContract = OrderSlotRegistry.getInstance().getPrimary();
        // The registry's primary contract names the symbol, with the fixed fallback used when it
        // returns null.
        symbol = roleContract != null ? roleContract.getName() : "ECL1-";
        final Side side = Side.SELL;
        final int qty = 20;
        final int fillQty = 2;
        final int furtherFillQty = 3;
        final int holeTicks = 100;
        final int replaceTicks = 105;
        final int attachTicks = 120;
        // The stop exit is expected to cover 20 - 2 = 18 at attach time, with entry and exit
        // filled counts both at 0.
        final int expectedQty = qty - fillQty;
        final int expectedEntryFilled = 0;
        final int expectedExitQty = expectedQty;
        final int expectedExitFilled = 0;
        final int expectedQtyAfterFill = qty - fillQty;
        // After the further fill of 3, entry filled is expected to be 3, while the total and exit
        // quantities stay at 18.
        final int expectedEntryFilledAfter = furtherFillQty;
        final int expectedExitQtyAfterFill = expectedQtyAfterFill;
        final int expectedExitFilledAfterFill = 0;

        if (loadAccount(ctrl, log) == null) return;

        Contract contract = loadContract(symbol, ctrl, log);
        if (contract == null) return;

        PriceSnapshot range = loadRange(side, contract, ctrl, log);
        if (range == null) return;

        // With side SELL and a 0.01 tick, a display ask of 50.00 gives 50.00 + 100 × 0.01 = 51.00.
        double originalPrice = side == Side.BUY
                ? range.getDisplayBid() - (holeTicks * contract.getTickSize())
                : range.getDisplayAsk() + (holeTicks * contract.getTickSize());

        CVSOrder entryOrder = placeOrder(side, qty, contract, originalPrice, ctrl, log);
        if (entryOrder == null) return;

        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, ctrl, log);
        if (filledOrder == null) return;

        double replaceLimit = side == Side.BUY
                ? range.getDisplayBid() - (replaceTicks * contract.getTickSize())
                : range.getDisplayAsk() + (replaceTicks * contract.getTickSize());

        CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replaceLimit, ctrl, log);
        if (replacedOrder == null) return;

        // For SELL the stop offset is added to the display bid: 49.99 + 120 × 0.01 = 51.19.
        double stopPrice = side == Side.BUY
                ? range.getDisplayAsk() - (attachTicks * contract.getTickSize())
                : range.getDisplayBid() + (attachTicks * contract.getTickSize());

        // The descriptor is built from the order returned by the first fill, while attachment uses
        // the replaced order.
        StopLossExitDescriptor desc = createStopDescriptor(filledOrder, stopPrice);
        if (desc == null) return;

        OrderContingency c = attachContingency(desc, replacedOrder, ctrl, log);
        if (c == null) return;

        if (!verifyEntryAndExitPlaced(c, expectedQty,
                expectedEntryFilled, expectedExitQty, expectedExitFilled,
                ctrl, log)) return;

        // fillResult is kept because the load below binds the saved contingency to this order.
        CVSOrder fillResult = fillOrder(replacedOrder, furtherFillQty, ctrl, log);
        if (fillResult == null) return;
        pause();

        if (!verifyEntryAndExitPlaced(c, expectedQtyAfterFill,
                expectedEntryFilledAfter, expectedExitQtyAfterFill,
                expectedExitFilledAfterFill, ctrl, log)) return;

        // The saved node is the only state carried into the load, and a null from the save stops
        // the run.
        XmlNode saved = saveContingency(c, ctrl, log);
        if (saved == null) return;
        pause();

        // The loaded contingency is a separate value from c, and the final check reads only it.
        OrderContingency loaded = loadContingencyForOrder(saved, fillResult, ctrl, log);
        if (loaded == null) return;

        // The expectations are the pre-save values, so any change in total, entry filled or exit
        // counts across the save and load fails the run.
        if (!verifyEntryAndExitPlaced(loaded, expectedQtyAfterFill,
                expectedEntryFilledAfter, expectedExitQtyAfterFill,
                expectedExitFilledAfterFill, ctrl, log)) return;

        succeed("passed");
    }

}
