/*
 * Checks the counts of an OCO bracket attached directly to a 20-lot sell STOP order that has been
 * filled by 2 lots. execute places the order, fills it partly, builds the descriptor from the
 * filled order and attaches it to that order. It then verifies the counts once. A null or false
 * result from any helper returns before succeed is called.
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

public class StopAttachPartialFillScenario extends OcoBracketScenario {
    public StopAttachPartialFillScenario() {
        super("STOP - A - attach to partial filled order");
        addStep("Order: Sell 20 @BID - 50 ticks STOP");
        addStep("Fill: +2");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 18 STOP unplaced");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        // When the registry holds a primary contract, its name replaces the fixed fallback name.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }
        Side side = Side.SELL;
        int entryQty = 20;
        int fillQty = 2;
        int entryOffset = 50;
        int stopOffset = 120;
        int profitOffset = 100;
        // 18 is the entry's remaining quantity, 20 - 2. It is expected both as the placed count
        // and as the stop quantity.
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
        // For SELL the STOP entry is priced 50 ticks under the bid. A bid of 80.00 with a 0.01
        // tick gives 79.50.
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
        // The descriptor is built from the partly filled order. For SELL the stop loss is ask +
        // 120 ticks and the profit target is bid - 100 ticks.
        OcoStopLossOrProfitableExit descriptor = createStopDescriptor(filledOrder,
                side == Side.BUY
                ? prices.getDisplayBid() - contract.getTickSize() * stopOffset
                : prices.getDisplayAsk() + contract.getTickSize() * stopOffset,
                side == Side.BUY
                ? prices.getDisplayAsk() + contract.getTickSize() * profitOffset
                : prices.getDisplayBid() - contract.getTickSize() * profitOffset);
        if (descriptor == null) {
            return;
        }
        OrderContingency contingency = attachContingency(descriptor, filledOrder, controller, logger);
        if (contingency == null) {
            return;
        }
        // The expected counts passed are 18, 0, 0, 18 and 18.
        if (!verifyEntryAndExit(contingency, placedQty, entryFilled, exitFilled, stopPlaced, stopUnplaced, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
