/*
 * Checks the exit orders created by an explicit three-level contingency for their manual flag. It
 * places and partly fills a sell limit entry and attaches a 3/5/2 split at three prices. It then
 * reads the working paper orders for the account and contract and runs verifyManual on each one
 * that the contingency reports in the EXIT role. Early returns on any null or failed check mean
 * only a full run records "passed".
 */
package CVS.orderflow.tests;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.contract.Contract;

public class LmtManualAutomaticVerify extends ScaleOutTest {

    public LmtManualAutomaticVerify() {
        super("LMT - O - Manual/Automatic orders verification");
        addStep("Order: Sell 12 @ASK + 50 ticks");
        addStep("Fill: +2");
        addStep("Attach: @BID - 3@50, 5@52, 2@54 ticks");
        addStep("Verify: Buy 10 placed (3 + 5 + 2)");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify if 3 orders are manual: isManual = true");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractSymbol = "ECL1-";
        Contract maybe = CVS.contingencies.OrderSlotRegistry.getInstance().getPrimary();
        if (maybe != null) {
            contractSymbol = maybe.getName();
        }

        final Side side = Side.SELL;
        final int entryQuantity = 12;
        final int attachTotalQuantity = 10;
        final int entryFillQuantity = 2;
        final int entryPriceTicks = 50;
        final int attachPriceTwoTicks = 52;
        final int attachPriceThreeTicks = 54;
        // 3 + 5 + 2 = 10, which equals attachTotalQuantity. The entry is not repriced before the
        // attach.
        final int[] attachQuantities = new int[]{3, 5, 2};

        final int verifyAfterFill = 10;
        final int entryFilledExpected = 0;
        final int exitFilledExpected = 0;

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

        double entryPrice = side == Side.BUY
                ? range.getDisplayBid() - contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() + contract.getTickSize() * entryPriceTicks;

        CVSOrder entryOrder = placeOrder(side, entryQuantity, contract, entryPrice, controller, logger);
        if (entryOrder == null) {
            return;
        }

        entryOrder = fillOrder(entryOrder, entryFillQuantity, controller, logger);
        awaitUpdate();
        if (entryOrder == null) {
            return;
        }

        // For SELL, the levels are the ask minus 50, 52 and 54 ticks, which are 99.50, 99.48 and
        // 99.46 with an ask of 100.00 and a tick of 0.01.
        double level1 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() - contract.getTickSize() * entryPriceTicks;

        double level2 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * attachPriceTwoTicks
                : range.getDisplayAsk() - contract.getTickSize() * attachPriceTwoTicks;

        double level3 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * attachPriceThreeTicks
                : range.getDisplayAsk() - contract.getTickSize() * attachPriceThreeTicks;

        // The quantity and price arrays are matched by index, so 3 go at level1, 5 at level2 and 2
        // at level3.
        ExplicitSplitQuantity scale = createScaleInByLevel(entryOrder, contract, attachTotalQuantity, attachQuantities, new double[]{level1, level2, level3});
        if (scale == null) {
            return;
        }

        awaitUpdate();

        OrderContingency contingency = attachContingency(scale, entryOrder, controller, logger);
        if (contingency == null) {
            return;
        }

        if (!verifyEntryAndExitPlaced(contingency, verifyAfterFill, entryFilledExpected, verifyAfterFill, exitFilledExpected, controller, logger)) {
            return;
        }

        awaitUpdate();

        // The orders are read in PAPER trading mode for the loaded account and contract, and a
        // null view ends the run.
        ObjectListView<CVSOrder> working = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
        if (working == null) {
            return;
        }

        // A null element stops the run with no result recorded, and orders whose role is not EXIT
        // are skipped. An empty list, or one with no EXIT orders, goes straight to recordResult.
        for (CVSOrder order : working) {
            if (order == null) {
                return;
            }
            if (contingency.orderRelation(order) == ContingencyRole.EXIT) {
                // A single failed verifyManual ends the run, so every EXIT order must pass.
                if (!verifyManual(order, logger)) {
                    return;
                }
            }
        }

        recordResult("passed");
    }
}
