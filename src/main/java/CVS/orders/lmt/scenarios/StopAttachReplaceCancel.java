/*
 * Checks that cancelling a partly filled, repriced STOP entry leaves its attached stop contingency
 * DELETED. It places a 20-lot SELL STOP entry, fills 2 lots and moves the entry's price. It then
 * builds the stop descriptor from the replaced order and attaches to that order. After the count
 * check it cancels the replaced order and checks the contingency status. Every helper result is
 * checked, and the first null or false ends the run before succeed.
 */
package CVS.orders.lmt.scenarios;

import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * Scenario STOP-C: Partial fill, replace, attach, verify, then cancel the
 * replaced order and verify the contingency is deleted.
 */
public class StopAttachReplaceCancel extends StopLossScenario {

    /**
     * Creates the scenario.
     */
    public StopAttachReplaceCancel() {
        super("STOP - C - attach to replaced partial filled order, then cancel order");
        addStep("Order: Sell 20 @BID - 50 ticks");
        addStep("Fill Order: +2");
        addStep("Replace: @BID - 30 ticks");
        addStep("Attach: @ASK + 20 ticks");
        addStep("Verify: Buy 18 STOP unplaced");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
        addStep("Cancel");
        addStep("Verify: DELETED");
    }

    /**
     * The order of the steps matters: the descriptor, the attach and the cancel all use the order
     * returned by the replace, not the original entry.
     */
    @Override
    /** Runs the scenario steps. */
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The literal symbol is used only when OrderSlotRegistry has no primary contract.
        String symbolName = "ECL1-";
        Contract slotContract = OrderSlotRegistry.getInstance().getPrimary();
        if (slotContract != null) {
            symbolName = slotContract.getName();
        }
        final Side side = Side.SELL;
        final int entryQty = 20;
        final int fillQty = 2;
        final int entryTicks = 50;
        final int replaceTicks = 30;
        final int stopTicks = 20;
        // 18 is the 20 - 2 lots left unfilled when the attach happens.
        final int parentAttachQtyExpected = 18;

        final int verifyEntryFilledExpected = 0;
        final int verifyExitFilledExpected = 0;
        final int verifyExitPlacedExpected = 0;
        final int verifyExitTotalExpected = 18;

        // account is only checked for null here.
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

        // For SELL the entry starts 50 ticks below the bid: 49.99 - 0.50 = 49.49 with tick 0.01.
        double entryPrice = side == Side.BUY
                ? prices.getDisplayAsk() + (contract.getTickSize() * entryTicks)
                : prices.getDisplayBid() - (contract.getTickSize() * entryTicks);

        CVSOrder entryOrder = placeOrder(side, entryQty, contract, entryPrice, OrderType.STOP, controller, logger);
        if (entryOrder == null) {
            return;
        }

        CVSOrder entryFilled = fillOrder(entryOrder, fillQty, controller, logger);
        if (entryFilled == null) {
            return;
        }

        // The replace moves the SELL entry to 30 ticks below the bid, 49.99 - 0.30 = 49.69, which
        // is 20 ticks nearer the bid than the original.
        double newPrice = side == Side.BUY
                ? prices.getDisplayAsk() + (contract.getTickSize() * replaceTicks)
                : prices.getDisplayBid() - (contract.getTickSize() * replaceTicks);

        CVSOrder replaced = replaceOrderPrice(entryFilled, newPrice, controller, logger);
        if (replaced == null) {
            return;
        }

        // The stop exit is 20 ticks above the ask for SELL: 50.00 + 0.20 = 50.20.
        double stopPrice = side == Side.BUY
                ? prices.getDisplayBid() - (contract.getTickSize() * stopTicks)
                : prices.getDisplayAsk() + (contract.getTickSize() * stopTicks);

        StopLossExitDescriptor stopDescriptor = createStopDescriptor(replaced, stopPrice);
        if (stopDescriptor == null) {
            return;
        }

        OrderContingency contingency = attachContingency(stopDescriptor, replaced, controller, logger);
        if (contingency == null) {
            return;
        }

        // Passes 18, 0, 0, 0, 18, the same counts as when attaching to an order that was not
        // replaced.
        if (verifyEntryAndExit(contingency, parentAttachQtyExpected, verifyEntryFilledExpected,
                verifyExitFilledExpected, verifyExitPlacedExpected,
                verifyExitTotalExpected, controller, logger) == false) {
            return;
        }

        // Cancels the replaced order; a false result stops the run before the status check.
        if (cancelOrder(replaced, controller, logger) == false) {
            return;
        }

        // The contingency object from the attach is checked for the DELETED state once the cancel
        // returns.
        if (verifyStatus(contingency, OrderState2.DELETED, controller, logger) == false) {
            return;
        }

        succeed("passed");
    }
}
