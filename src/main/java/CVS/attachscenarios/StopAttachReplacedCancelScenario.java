/*
 * Checks that cancelling a partly filled, price-replaced 20-lot sell STOP order carrying an OCO
 * bracket leaves the contingency in the DELETED state. execute places the STOP entry, fills 2,
 * moves its price and attaches the bracket to the replaced order. After verifying the counts it
 * cancels that order and checks the contingency status. Each step returns early on a null or false
 * result, so succeed is reached only after the status check passes.
 */
package CVS.attachscenarios;

import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class StopAttachReplacedCancelScenario extends OcoBracketScenario {
    public StopAttachReplacedCancelScenario() {
        super("STOP - C - attach to replaced partial filled order, then cancel order");
        addStep("Order: Sell 20 @BID - 50 ticks STOP");
        addStep("Fill: +2");
        addStep("Replace: @BID - 60 ticks");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 18 STOP unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Cancel");
        addStep("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        // The registry's primary contract, when set, overrides the fixed fallback name.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }
        Side side = Side.SELL;
        int entryQty = 20;
        int fillQty = 2;
        int entryOffset = 50;
        int replaceOffset = 60;
        int stopOffset = 120;
        int profitOffset = 100;
        // 18 is the unfilled part of the 20-lot entry after the 2-lot fill.
        int placedQty = 18;
        int entryFilled = 0;
        int exitFilled = 0;
        int stopPlaced = 18;
        int stopUnplaced = 18;

        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) {
            return;
        }
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) {
            return;
        }
        // For SELL the STOP entry is 50 ticks below the bid. With a bid of 80.00 and a 0.01 tick,
        // that is 79.50.
        CVSOrder entryOrder = placeOrder(side, entryQty, contract,
                side == Side.BUY
                ? prices.getDisplayAsk() + contract.getTickSize() * entryOffset
                : prices.getDisplayBid() - contract.getTickSize() * entryOffset,
                OrderType.STOP, controller, logger);
        if (entryOrder == null) {
            return;
        }
        CVSOrder filledOrder = fillOrder(entryOrder, fillQty, controller, logger);
        if (filledOrder == null) {
            return;
        }
        // The replace lowers the SELL price to 60 ticks below the bid, 79.40 in the same example.
        // The returned order is the one the bracket attaches to and the one later cancelled.
        CVSOrder replacedOrder = replaceOrderPrice(filledOrder,
                side == Side.BUY
                ? prices.getDisplayAsk() + contract.getTickSize() * replaceOffset
                : prices.getDisplayBid() - contract.getTickSize() * replaceOffset,
                controller, logger);
        if (replacedOrder == null) {
            return;
        }
        // For SELL the stop loss is ask + 120 ticks and the profit target is bid - 100 ticks.
        OcoStopLossOrProfitableExit descriptor = createStopDescriptor(replacedOrder,
                side == Side.BUY
                ? prices.getDisplayBid() - contract.getTickSize() * stopOffset
                : prices.getDisplayAsk() + contract.getTickSize() * stopOffset,
                side == Side.BUY
                ? prices.getDisplayAsk() + contract.getTickSize() * profitOffset
                : prices.getDisplayBid() - contract.getTickSize() * profitOffset);
        if (descriptor == null) {
            return;
        }
        OrderContingency contingency = attachContingency(descriptor, replacedOrder, controller, logger);
        if (contingency == null) {
            return;
        }
        if (!verifyEntryAndExit(contingency, placedQty, entryFilled, exitFilled, stopPlaced, stopUnplaced, controller, logger)) {
            return;
        }
        // The cancel targets the replaced entry order, not a bracket leg.
        if (!cancelOrder(replacedOrder, controller, logger)) {
            return;
        }
        // The status is read from the contingency itself after the cancel, and it must be DELETED.
        if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
