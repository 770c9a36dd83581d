/*
 * Runs one scripted scale-out scenario against a live controller: place a 12-lot sell limit above
 * the ask, fill 2, move it further above the ask, attach a three-level exit contingency and check
 * its quantities, then cancel the parent and expect the contingency to end DELETED. Each step's
 * result is checked for null or false, and on either execute returns before succeed is reached.
 * Later steps therefore only run on state the earlier ones produced. The constructor's appendLog
 * lines are the script shown with the test.
 */
package CVS.orderflow.tests;

import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.ExplicitSplitQuantity;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class AttachReplacedThenCancelTest extends ScaleOutTest {

    public AttachReplacedThenCancelTest() {
        super("LMT - C - attach to replaced partial filled order, then cancel order");

        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 55 ticks");
        appendLog("Attach: @BID - 3@50, 4@52, 3@54 ticks");
        appendLog("Verify: Buy 10 placed (3 + 4 + 3)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Cancel");
        appendLog("Verify: DELETED");
    }

    @Override
    protected void execute(ContingencyController argController, TestLogger argLogger) {

        // use contract from primary order slot
        String contractName = "ECL1-";
        // The primary slot's contract supplies only its name. The Contract itself is looked up
        // again by that name below, and the fixed name is used when no primary is set.
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }

        // setup
        Side side = Side.SELL;

        // 12 less the 2 filled below leaves 10 working, the same as contingencyQty and the 3 + 4 +
        // 3 level quantities in levels.
        int orderQty = 12;

        int contingencyQty = 10;
        int fillQty = 2;
        int level1Offset = 50;
        int level2Offset = 52;
        int level3Offset = 54;
        int level4Offset = 55;

        int[] levels = new int[]{3, 4, 3};
        int expectedPlacedQty1 = 10;
        int expectedTotalQty = 10;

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

        // replaced partial filled order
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
                expectedTotalQty,
                0,
                argController,
                argLogger)) {
            return;
        }

        // cancel order
        boolean cancelled = cancelOrder(order, argController, argLogger);
        pause();
        if (!cancelled) {
            return;
        }

        // verify contingency status
        if (!verifyStatus(contingency, OrderState2.DELETED, argController, argLogger)) {
            return;
        }

        // pass
        succeed("passed");
    }
}
