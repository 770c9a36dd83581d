/*
 * Runs a scale-out scenario that fills both sides. A 12-lot sell limit above the ask is filled by
 * 2 and repriced, a three-level exit contingency of 2 + 5 + 3 is attached, the parent is filled by
 * 3, and then 3 lots of the placed exits are filled. After each change verifyEntryAndExitPlaced
 * checks entry total, entry filled, exit placed and exit filled. A failed check, a null result or
 * a short fill ends execute before succeed.
 */
package CVS.orderflow.tests;

import CVS.contingency.OrderContingency;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class AttachReplacedThenFillPlacedTest extends ScaleOutTest {

    public AttachReplacedThenFillPlacedTest() {
        super("LMT - E - attach to replaced partial filled order, then fill order, fill placed");

        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 55 ticks");
        appendLog("Attach: @BID - 2@50, 5@52, 3@54 ticks");
        appendLog("Verify: Buy 10 placed (2 + 5 + 3)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 10 placed (2 + 5 + 3)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Placed: +3");
        appendLog("Verify: Buy 7 placed (4 + 3)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 3 filled");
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
        int fillOrderQty = 3;
        int fillPlacedQty = 3;
        int level1Offset = 50;
        int level2Offset = 52;
        int level3Offset = 54;

        int level4Offset = 55;

        int[] levels = new int[]{2, 5, 3};

        // The expected values are read by their position in each verifyEntryAndExitPlaced call,
        // not by their names. For example, expectedExitQty1 (3) is passed as the entry filled
        // count.
        int expectedPlacedQty1 = 10;
        int expectedTotalQty1 = 10;

        int expectedEntryQty1 = 10;
        int expectedExitQty1 = 3;

        int expectedEntryQty2 = 10;
        int expectedExitQty2 = 3;

        // After 3 exits fill, 10 - 3 = 7 exits stay placed, while expectedPlacedQty3 carries the 3
        // exit fills.
        int expectedPlacedQty2 = 7;

        int expectedEntryQty3 = 10;
        int expectedPlacedQty3 = 3;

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
        double replacedPrice = side == Side.BUY ? priceSnapshot.getBid() - (contract.getTickSize() * level4Offset) : priceSnapshot.getAsk() + (contract.getTickSize() * level4Offset);
        order = replaceOrderPrice(order, replacedPrice, argController, argLogger);
        pause();
        if (order == null) {
            return;
        }

        // create scale-out descriptor
        double price1 = side == Side.BUY ? priceSnapshot.getBid() + (contract.getTickSize() * level1Offset) : priceSnapshot.getAsk() - (contract.getTickSize() * level1Offset);
        double price2 = side == Side.BUY ? priceSnapshot.getBid() + (contract.getTickSize() * level2Offset) : priceSnapshot.getAsk() - (contract.getTickSize() * level2Offset);
        double price3 = side == Side.BUY ? priceSnapshot.getBid() + (contract.getTickSize() * level3Offset) : priceSnapshot.getAsk() - (contract.getTickSize() * level3Offset);

        double[] prices = new double[]{price1, price2, price3};
        ExplicitSplitQuantity descriptor = createScaleInByLevel(order, contract, contingencyQty, levels, prices);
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
        order = fillOrder(order, fillOrderQty, argController, argLogger);
        pause();
        if (order == null) {
            return;
        }

        // verify
        if (!verifyEntryAndExitPlaced(contingency,
                expectedEntryQty1,
                expectedExitQty1,
                expectedEntryQty2,
                0,
                argController,
                argLogger)) {
            return;
        }

        // fill placed order
        int filledQty = fillPlacedOrders(contingency, fillPlacedQty, argController, argLogger);
        pause();
        if (filledQty != fillPlacedQty) {
            return;
        }

        // verify
        if (!verifyEntryAndExitPlaced(contingency,
                expectedEntryQty3,
                expectedExitQty2,
                expectedPlacedQty2,
                expectedPlacedQty3,
                argController,
                argLogger)) {
            return;
        }

        // pass
        succeed("passed");
    }
}
