/*
 * Runs a BUY-side OCO bracket scenario on an entry of 10 that is filled in two parts, with a fill
 * of the placed profitable exit in between. After each fill, verifyEntryAndExit checks entry
 * filled, exit filled, placed plus stop, and unplaced counts. Exit lots are expected to be placed
 * only as entry lots fill, and filling placed profit lots is expected to shrink the stop. Only 5
 * of 10 entry lots are ever filled, so the final expected status is NEW. Any null or false helper
 * result returns before succeed.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * Partial fill source scenario: partial fills of the source order and the placed profitable exit.
 * Test ID: [LMT - V]
 */
public class PartialFillSourceScenario extends OcoBracketScenario {

    public PartialFillSourceScenario() {
        super("LMT - V - attach to order, partial fill source order, fill exit placed limit order, partial fill source order");

        appendLog("Order: Buy 10 @ASK + 10 ticks");
        appendLog("Attach: OCO Stop Loss @BID - 100 ticks / Profitable Exit @ASK + 100 ticks");
        appendLog("Verify: Sell 10 STOP");
        appendLog("Verify: Sell 10 unplaced");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill source: +2");
        appendLog("Verify: Sell 8 unplaced");
        appendLog("Verify: Sell 2 placed");
        appendLog("Verify: Sell 10 STOP");
        appendLog("Verify: Entry 2 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill placed limit: +2");
        appendLog("Verify: Sell 8 unplaced");
        appendLog("Verify: Sell 0 placed");
        appendLog("Verify: Sell 8 STOP");
        appendLog("Verify: Entry 2 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill source: +3");
        appendLog("Verify: Sell 5 unplaced");
        appendLog("Verify: Sell 3 placed");
        appendLog("Verify: Sell 8 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only when the registry has no primary contract.
        String contractName = "ES1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }
        Side side = Side.BUY;
        // The entry of 10 is filled 2 then 3, so it never completes; fillPlaced fills exactly the
        // 2 profit lots placed by the first entry fill.
        int qty = 10;
        int fillSource1 = 2;
        int fillSource2 = 3;
        int fillPlaced = 2;
        int entryOffset = 10;
        int profitOffset = 100;
        int stopOffset = 100;
        // Placed and Stop are summed into one argument per checkpoint: 0 + 10 = 10, 2 + 10 = 12, 0
        // + 8 = 8 and 3 + 8 = 11.
        int verifyEntryQty1 = 10;
        int verifyEntryFilled1 = 0;
        int verifyUnplaced1 = 10;
        int verifyPlaced1 = 0;
        int verifyStop1 = 10;
        int verifyExitFilled1 = 0;
        int verifyEntryQty2 = 10;
        int verifyEntryFilled2 = 2;
        int verifyUnplaced2 = 8;
        int verifyPlaced2 = 2;
        int verifyStop2 = 10;
        int verifyExitFilled2 = 0;
        int verifyEntryQty3 = 10;
        int verifyEntryFilled3 = 2;
        int verifyUnplaced3 = 8;
        int verifyPlaced3 = 0;
        int verifyStop3 = 8;
        int verifyExitFilled3 = 2;
        int verifyEntryQty4 = 10;
        int verifyEntryFilled4 = 5;
        int verifyUnplaced4 = 5;
        int verifyPlaced4 = 3;
        int verifyStop4 = 8;
        int verifyExitFilled4 = 2;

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
        // For BUY the entry sits 10 ticks below the bid: a bid of 5000.00 with a tick of 0.25
        // gives 5000.00 - 2.50 = 4997.50.
        double entryPrice = (side == Side.BUY)
                ? prices.getDisplayBid() - (entryOffset * contract.getTickSize())
                : prices.getDisplayAsk() + (entryOffset * contract.getTickSize());
        CVSOrder order = placeOrder(side, qty, contract, entryPrice, controller, logger);
        if (order == null) {
            return;
        }
        // Both exits are based on the ask: an ask of 5000.25 gives a stop at 5000.25 - 100 * 0.25
        // = 4975.25 and a profit target at 5025.25.
        double stopPrice = (side == Side.BUY)
                ? prices.getDisplayAsk() - (stopOffset * contract.getTickSize())
                : prices.getDisplayBid() + (stopOffset * contract.getTickSize());
        double profitPrice = (side == Side.BUY)
                ? prices.getDisplayAsk() + (profitOffset * contract.getTickSize())
                : prices.getDisplayBid() - (profitOffset * contract.getTickSize());
        OcoStopLossOrProfitableExit contingency = createStopDescriptor(order, stopPrice, profitPrice);
        if (contingency == null) {
            return;
        }
        pause();
        OrderContingency attached = attachContingency(contingency, order, controller, logger);
        if (attached == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty1, verifyEntryFilled1, verifyExitFilled1, verifyPlaced1 + verifyStop1, verifyUnplaced1, controller, logger)) {
            return;
        }
        // The first entry fill of 2 is expected to place 2 exit lots and leave 8 unplaced, while
        // the stop still covers all 10.
        CVSOrder filled1 = fillOrder(order, fillSource1, controller, logger);
        if (filled1 == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty2, verifyEntryFilled2, verifyExitFilled2, verifyPlaced2 + verifyStop2, verifyUnplaced2, controller, logger)) {
            return;
        }
        // The profit child's first order is the one placed by the partial entry fill, and it is
        // the order filled next.
        OrderContingency profitChild = fetchMember(attached, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitChild == null) {
            return;
        }
        CVSOrder profitOrder = waitForFirstOrder(profitChild, controller, logger);
        if (profitOrder == null) {
            return;
        }
        // Filling both placed profit lots is expected to cut the stop from 10 to 8 and leave
        // nothing placed.
        CVSOrder filled2 = fillOrder(profitOrder, fillPlaced, controller, logger);
        if (filled2 == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty3, verifyEntryFilled3, verifyExitFilled3, verifyPlaced3 + verifyStop3, verifyUnplaced3, controller, logger)) {
            return;
        }
        // The second entry fill goes through filled1, the handle returned by the first fill, not
        // the original order; afterwards 5 of 10 are filled, with 3 more exit lots placed and 5
        // unplaced.
        CVSOrder filled3 = fillOrder(filled1, fillSource2, controller, logger);
        if (filled3 == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(attached, verifyEntryQty4, verifyEntryFilled4, verifyExitFilled4, verifyPlaced4 + verifyStop4, verifyUnplaced4, controller, logger)) {
            return;
        }
        // Half the entry is still open, so the contingency is expected to stay NEW rather than
        // complete.
        if (!verifyStatus(attached, OrderState2.NEW, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
