/*
 * Attaches an explicit three-level exit ladder to a fully filled position and checks the counts
 * once. A 6-lot sell limit is placed and filled, a 3/2/1 split is built at three prices, and the
 * first fetched position gets the contingency. The check expects 6 placed exits, all 6 entry units
 * filled and no exit fills. Each helper result is checked, and any failure returns before
 * recordResult("passed").
 */
package CVS.orderflow.tests;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingency.OrderContingency;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.contract.Contract;

public class PosAttachToPosition extends ScaleOutTest {

    public PosAttachToPosition() {
        super("POS - A - attach to a position");
        addStep("Order: Sell 6 @ASK + 50 ticks");
        addStep("Fill: +6");
        addStep("Attach: @BID - 3@50, 2@52, 1@54 ticks");
        addStep("Verify: Buy 6 placed (3 + 2 + 1)");
        addStep("Verify: Entry 6 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractSymbol = "ECL1-";
        Contract maybe = CVS.contingencies.OrderSlotRegistry.getInstance().getPrimary();
        if (maybe != null) {
            contractSymbol = maybe.getName();
        }

        // 3 + 2 + 1 = 6, so the entry, its fill and the split total are all 6.
        final Side side = Side.SELL;
        final int entryQuantity = 6;
        final int entryFillQuantity = 6;
        final int entryPriceTicks = 50;
        final int attachPriceTwoTicks = 52;
        final int attachPriceThreeTicks = 54;
        final int[] attachQuantities = new int[]{3, 2, 1};

        final int verifyAfterAttachFill = 6;
        final int verifyAfterEntryFill = 6;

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

        // For SELL with an ask of 100.00 and a tick of 0.01, the entry is 100.50.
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

        // The levels are the ask minus 50, 52 and 54 ticks, which are 99.50, 99.48 and 99.46 in
        // the example.
        double level1 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() - contract.getTickSize() * entryPriceTicks;

        double level2 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * attachPriceTwoTicks
                : range.getDisplayAsk() - contract.getTickSize() * attachPriceTwoTicks;

        double level3 = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * attachPriceThreeTicks
                : range.getDisplayAsk() - contract.getTickSize() * attachPriceThreeTicks;

        // entryQuantity is passed as the split total. The quantity and price arrays are matched by
        // index, so 3 go at level1, 2 at level2 and 1 at level3.
        ExplicitSplitQuantity scale = createScaleInByLevel(entryOrder, contract, entryQuantity, attachQuantities, new double[]{level1, level2, level3});
        if (scale == null) {
            return;
        }

        awaitUpdate();

        // Positions are looked up from the filled entry order, and a null list ends the run. The
        // first element becomes the contingency's target.
        ObjectList<FilledOrder> placed = fetchPositions(entryOrder, controller, logger);
        if (placed == null) {
            return;
        }

        FilledOrder position = placed.first();
        OrderContingency contingency = attachContingency(scale, position, controller, logger);
        if (contingency == null) {
            return;
        }

        // The numeric arguments line up with the step text as 0, entry filled 6, exit filled 0,
        // exit placed 6 and 0.
        if (!verifyEntryAndExit(contingency, 0, verifyAfterAttachFill, 0, verifyAfterEntryFill, 0, controller, logger)) {
            return;
        }

        recordResult("passed");
    }
}
