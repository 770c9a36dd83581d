/*
 * Runs a scale-out scenario where the exit contingency is built by fixed increments rather than
 * explicit levels. A 12-lot sell limit above the ask is filled by 2, repriced to 55 ticks above
 * the ask, given a 10-lot increment contingency, and then filled by 4 more. The quantities are
 * checked right after attaching and again after the second fill, and any null or false result ends
 * execute before succeed.
 */
package CVS.orderflow.tests;

import CVS.contingency.OrderContingency;
import CVS.order.algo.FixedSplitQuantity;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class AttachReplacedThenFillOrderTest extends ScaleOutTest {

    public AttachReplacedThenFillOrderTest() {
        super("LMT - D - attach to replaced partial filled order, then fill order");

        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 55 ticks");
        appendLog("Attach: @BID - 50 ticks, incr qty: 3, per tick increment: 2");
        appendLog("Verify: Buy 10 placed (3 + 3 + 3 + 1)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +4");
    }

    @Override
    protected void execute(ContingencyController argController, TestLogger argLogger) {

        // use contract from primary order slot
        String contractName = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }

        // setup
        Side side = Side.SELL;

        int orderQty = 12;

        int contingencyQty = 10;
        int fillQty = 2;
        int fillQty2 = 4;
        int level1Offset = 50;

        int level2Offset = 55;

        // level3Offset and level4Offset are not prices: they go to createScaleInByIncrement as the
        // lot size (3) and the tick step between lots (2).
        int level3Offset = 3;
        int level4Offset = 2;

        int expectedPlacedQty1 = 10;
        int expectedTotalQty1 = 10;

        // After the second fill, the entry total and the exit placed count both stay 10; only the
        // entry filled count changes.
        int expectedPlacedQty2 = 10;
        int expectedTotalQty2 = 10;

        // 4 is only the fill made after attaching, so the 2 filled before the attach are not
        // expected in the entry filled count.
        int expectedFilledQty = 4;

        // load account
        if (loadAccount(argController, argLogger) == null) {
            return;
        }

        // load contract
        contract = loadContract(contractName, argController, argLogger);
        if (contract == null) {
            return;
        }

        // subscribe to quotes
        PriceSnapshot priceSnapshot = loadRange(side, contract, argController, argLogger);
        if (priceSnapshot == null) {
            return;
        }

        // place order
        double orderPrice = side == Side.BUY ? priceSnapshot.getBid() - (contract.getTickSize() * level1Offset) : priceSnapshot.getAsk() + (contract.getTickSize() * level1Offset);
        CVSOrder order = placeOrder(side, orderQty, contract, orderPrice, argController, argLogger);
        if (order == null) {
            return;
        }

        // fill order - partially
        order = fillOrder(order, fillQty, argController, argLogger);
        pause();
        if (order == null) {
            return;
        }

        // replace partial filled order
        double replacedPrice = side == Side.BUY ? priceSnapshot.getBid() - (contract.getTickSize() * level2Offset) : priceSnapshot.getAsk() + (contract.getTickSize() * level2Offset);
        order = replaceOrderPrice(order, replacedPrice, argController, argLogger);
        pause();
        if (order == null) {
            return;
        }

        // create scale-out descriptor
        double basePrice = side == Side.BUY ? priceSnapshot.getBid() + (contract.getTickSize() * level1Offset) : priceSnapshot.getAsk() - (contract.getTickSize() * level1Offset);
        FixedSplitQuantity descriptor = createScaleInByIncrement(order, contract, contingencyQty, level3Offset, level4Offset, basePrice);
        if (descriptor == null) {
            return;
        }

        // attach contingency and verify
        pause();
        OrderContingency contingency = attachContingency(descriptor, order, argController, argLogger);
        if (contingency == null) {
            return;
        }

        // verify
        if (!verifyEntryAndExitPlaced(contingency,
                expectedPlacedQty1,
                0,
                expectedTotalQty1,
                0,
                argController,
                argLogger)) {
            return;
        }

        // fill order
        order = fillOrder(order, fillQty2, argController, argLogger);
        pause();
        if (order == null) {
            return;
        }

        // verify
        if (!verifyEntryAndExitPlaced(contingency,
                expectedPlacedQty2,
                expectedFilledQty,
                expectedTotalQty2,
                0,
                argController,
                argLogger)) {
            return;
        }

        // pass
        succeed("passed");
    }
}
