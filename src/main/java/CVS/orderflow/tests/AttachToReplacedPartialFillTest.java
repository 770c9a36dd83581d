/*
 * Runs a scale-out scenario that attaches an increment-built exit contingency to a repriced,
 * partly filled order. A 12-lot sell limit above the ask is filled by 2 and moved to 55 ticks
 * above the ask. It is then given a 10-lot contingency with lot size 3 and tick step 2, which is
 * checked once. A null or false result from any step ends execute before succeed.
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

public class AttachToReplacedPartialFillTest extends ScaleOutTest {

    public AttachToReplacedPartialFillTest() {
        super("LMT - B - attach to replaced partial filled order");

        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 55 ticks");
        appendLog("Attach: @BID - 50 ticks, incr qty: 4, per tick increment: 2");
        appendLog("Verify: Buy 10 placed (4 + 4 + 2)");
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

        int level2Offset = 55;

        // These go to createScaleInByIncrement as the lot size (3) and the tick step between lots
        // (2), not as price offsets.
        int level3Offset = 3;
        int level4Offset = 2;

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
