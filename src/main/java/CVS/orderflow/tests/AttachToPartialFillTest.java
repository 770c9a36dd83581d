/*
 * Runs the simplest scale-out scenario, with no replace. A 12-lot sell limit 50 ticks above the
 * ask is filled by 2, then a three-level exit contingency of 3 + 5 + 2 lots is attached and
 * checked once. A null or false result from any step ends execute before succeed.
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

public class AttachToPartialFillTest extends ScaleOutTest {

    public AttachToPartialFillTest() {
        super("LMT - A - attach to partial filled order");

        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Attach: @BID - 3@50, 5@52, 2@54 ticks");
        appendLog("Verify: Buy 10 placed (3 + 5 + 2)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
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
        int level1Offset = 50;
        int level2Offset = 52;
        int level3Offset = 54;

        // The level quantities 3 + 5 + 2 add up to contingencyQty, 10, which also equals the 12
        // ordered less the 2 filled.
        int[] levels = new int[]{3, 5, 2};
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

        // pass
        succeed("passed");
    }
}
