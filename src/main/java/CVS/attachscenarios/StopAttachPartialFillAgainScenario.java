/*
 * Checks an OCO bracket attached to a partly filled, price-replaced 20-lot sell STOP order,
 * followed by a further partial fill. execute places the STOP entry, fills 2 lots, moves its price
 * and attaches the bracket directly to the replaced order. It verifies the counts, fills 3 more
 * lots and verifies again after a pause. Each helper's null or false result ends execute before
 * succeed.
 */
package CVS.attachscenarios;

import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class StopAttachPartialFillAgainScenario extends OcoBracketScenario {
    public StopAttachPartialFillAgainScenario() {
        super("STOP - D - attach to replaced partial filled order, then partial fill order");
        addStep("Order: Sell 20 @BID - 50 ticks STOP");
        addStep("Fill: +2");
        addStep("Replace: @BID - 60 ticks");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 18 STOP unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 15 STOP unplaced");
        addStep("Verify: Buy 3 STOP placed");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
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
        int partialFillQty = 3;
        int entryOffset = 50;
        int replaceOffset = 60;
        int stopOffset = 120;
        int profitOffset = 100;
        // 18 is the quantity still open on the entry after the first fill, 20 - 2.
        int placedQty = 18;
        int entryFilled = 0;
        int exitFilled = 0;
        int stopPlaced = 18;
        int stopUnplaced = 18;
        int placedQtyAfterFill = 18;
        int entryFilledAfterFill = 3;
        int exitFilledAfterFill = 0;
        int exitQtyAfterFill = 18;
        int stopPlacedAfterFill = 3;
        // 15 is the 18 open lots less the 3 filled in the second fill.
        int stopUnplacedAfterFill = 15;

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
        // The new SELL price is 60 ticks below the bid, 79.40 in the same example. Later steps use
        // the returned order, not filledOrder.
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
        // Before the second fill the expected counts are 18, 0, 0, 18 and 18.
        if (!verifyEntryAndExit(contingency, placedQty, entryFilled, exitFilled, stopPlaced, stopUnplaced, controller, logger)) {
            return;
        }
        // The second fill goes to the replaced order, taking its filled total from 2 to 5 of 20.
        if (fillOrder(replacedOrder, partialFillQty, controller, logger) == null) {
            return;
        }
        pause();
        // The fourth count is 18 + 3 = 21, and the last is 15 stop lots still unplaced while 15
        // entry lots remain open.
        if (!verifyEntryAndExit(contingency, placedQtyAfterFill, entryFilledAfterFill, exitFilledAfterFill, exitQtyAfterFill + stopPlacedAfterFill, stopUnplacedAfterFill, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
