/*
 * Attaches a stop exit to a SELL STOP entry that is only partly filled, 2 of 20, and checks the
 * counts the contingency reports. It places the entry, fills 2 lots, builds the stop descriptor
 * from the order that the fill returns, and attaches to that same order directly, with no position
 * fetch or pause. A null or false result from any helper ends the run before succeed.
 */
package CVS.orders.lmt.scenarios;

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
 * Scenario STOP-A: Attach to an order with only a partial fill (2 of 20 filled).
 */
public class StopAttachPartialFill extends StopLossScenario {

    /**
     * Creates the scenario.
     */
    public StopAttachPartialFill() {
        super("STOP - A - attach to partial filled order");
        addStep("Order: Sell 20 @BID - 50 ticks");
        addStep("Fill Order: +2");
        addStep("Attach: @ASK + 20 ticks");
        addStep("Verify: Buy 18 STOP unplaced");
        addStep("Verify: Entry 0 / 18 filled");
        addStep("Verify: Exit 0 / 18 filled");
    }

    /**
     * Success needs only the single count check right after the attach.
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
        final Side side = Side.SELL;
        final int entryQty = 20;
        final int fillQty = 2;
        final int entryTicks = 50;
        final int stopTicks = 20;
        // 18 is the unfilled remainder, 20 - 2, which is passed first and also as the expected
        // exit total.
        final int parentAttachQtyExpected = 18;

        final int verifyEntryFilledExpected = 0;
        final int verifyExitFilledExpected = 0;
        final int verifyExitPlacedExpected = 0;
        final int verifyExitTotalExpected = 18;

        // account is only checked for null before the run goes on.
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

        // For SELL the STOP entry is 50 ticks below the bid: bid 49.99 and tick 0.01 give 49.99 -
        // 0.50 = 49.49.
        double entryPrice = side == Side.BUY
                ? prices.getDisplayAsk() + (contract.getTickSize() * entryTicks)
                : prices.getDisplayBid() - (contract.getTickSize() * entryTicks);

        // This overload passes OrderType.STOP, unlike the position scenarios, which call
        // placeOrder without a type.
        CVSOrder entryOrder = placeOrder(side, entryQty, contract, entryPrice, OrderType.STOP, controller, logger);
        if (entryOrder == null) {
            return;
        }

        CVSOrder entryFilled = fillOrder(entryOrder, fillQty, controller, logger);
        if (entryFilled == null) {
            return;
        }

        // The SELL stop exit is 20 ticks above the ask: 50.00 + 0.20 = 50.20.
        double stopPrice = side == Side.BUY
                ? prices.getDisplayBid() - (contract.getTickSize() * stopTicks)
                : prices.getDisplayAsk() + (contract.getTickSize() * stopTicks);

        StopLossExitDescriptor stopDescriptor = createStopDescriptor(entryFilled, stopPrice);
        if (stopDescriptor == null) {
            return;
        }

        // Attaches to the partly filled order itself rather than to a fetched position record.
        OrderContingency contingency = attachContingency(stopDescriptor, entryFilled, controller, logger);
        if (contingency == null) {
            return;
        }

        // Passes 18, 0, 0, 0, 18 in that order.
        if (verifyEntryAndExit(contingency, parentAttachQtyExpected, verifyEntryFilledExpected,
                verifyExitFilledExpected, verifyExitPlacedExpected,
                verifyExitTotalExpected, controller, logger) == false) {
            return;
        }

        succeed("passed");
    }
}
