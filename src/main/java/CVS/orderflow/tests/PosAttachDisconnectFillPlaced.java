/*
 * Attaches a scale-out contingency to a position rather than to a working order, then fills exits
 * while the connection is down. A 7-lot sell limit is placed and fully filled, and a
 * fixed-increment split is built from it. The resulting position is fetched and the contingency
 * attached to it. Then 4 exit units fill while disconnected, and the counts are checked again
 * after reconnecting. Any null, false or short result returns early, with reconnect called first
 * once disconnected.
 */
package CVS.orderflow.tests;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingency.OrderContingency;
import CVS.order.algo.FixedSplitQuantity;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingencies.PriceSnapshot;

public class PosAttachDisconnectFillPlaced extends ScaleOutTest {

    public PosAttachDisconnectFillPlaced() {
        super("POS - B - attach to a position, disconnect, fill placed, reconnect");
        addStep("Order: Sell 7 @ASK + 50 ticks");
        addStep("Fill: +7");
        addStep("Attach: @BID - 50 ticks, incr qty: 3, per tick increment: 2");
        addStep("Verify: Buy 7 placed (3 + 3 + 1)");
        addStep("Verify: Entry 7 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Disconnect");
        addStep("Fill Placed: +4");
        addStep("Reconnect");
        addStep("Verify: Buy 3 placed (2 + 1)");
        addStep("Verify: Entry 7 filled");
        addStep("Verify: Exit 4 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractSymbol = "ECL1-";
        Contract maybe = CVS.contingencies.OrderSlotRegistry.getInstance().getPrimary();
        if (maybe != null) {
            contractSymbol = maybe.getName();
        }

        // The entry fills 7 of 7. A 7-lot exit with an increment quantity of 3 gives 3 + 3 + 1 in
        // the step text, and after 4 exit fills, 3 remain placed.
        final Side side = Side.SELL;
        final int entryQuantity = 7;
        final int entryFillQuantity = 7;
        final int entryPriceTicks = 50;
        final int attachTotalQuantity = 7;
        final int attachTickIncrement = 2;
        final int incrementQuantity = 3;
        final int placedFillQuantity = 4;

        final int entryFilledExpected = 7;
        final int verifyAfterAttachFill = 7;
        final int verifyAfterAttachPlaced = 7;
        final int verifyAfterPlacedFill = 4;
        final int verifyAfterFinalPlaced = 3;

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

        // For SELL with an ask of 100.00 and a tick of 0.01, the entry is 100.50, and the exit
        // ladder below starts at 99.50.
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

        double incrementStart = side == Side.BUY
                ? range.getDisplayBid() + contract.getTickSize() * entryPriceTicks
                : range.getDisplayAsk() - contract.getTickSize() * entryPriceTicks;

        FixedSplitQuantity scale = createScaleInByIncrement(entryOrder, contract, attachTotalQuantity, incrementQuantity, attachTickIncrement, incrementStart);
        if (scale == null) {
            return;
        }

        awaitUpdate();

        // Positions are looked up from the filled entry order, and a null list ends the run. The
        // first element is taken as the position the contingency attaches to.
        ObjectList<FilledOrder> placed = fetchPositions(entryOrder, controller, logger);
        if (placed == null) {
            return;
        }

        FilledOrder position = placed.first();
        OrderContingency contingency = attachContingency(scale, position, controller, logger);
        if (contingency == null) {
            return;
        }

        // The numeric arguments line up with the step text as 0, entry filled 7, exit filled 0,
        // exit placed 7 and 0.
        if (!verifyEntryAndExit(contingency, 0, verifyAfterAttachFill, 0, verifyAfterAttachPlaced, 0, controller, logger)) {
            return;
        }

        if (!disconnect(controller, logger)) {
            return;
        }

        awaitUpdate();

        // Fills 4 exit units while disconnected. Any other count reconnects before stopping.
        int filledPlaced = fillPlacedOrders(contingency, placedFillQuantity, controller, logger);
        awaitUpdate();
        if (filledPlaced != placedFillQuantity) {
            reconnect(controller, logger);
            return;
        }

        // A failed reconnect ends the run. On success, two waits come before the final read.
        if (!reconnect(controller, logger)) {
            return;
        }

        awaitUpdate();
        awaitUpdate();

        // Expects entry filled to stay at 7, exit filled 4 and exits placed 7 − 4 = 3.
        if (!verifyEntryAndExit(contingency, 0, entryFilledExpected, verifyAfterPlacedFill, verifyAfterFinalPlaced, 0, controller, logger)) {
            return;
        }

        recordResult("passed");
    }
}
