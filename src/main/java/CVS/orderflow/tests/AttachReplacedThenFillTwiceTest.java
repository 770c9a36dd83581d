/*
 * Runs the longest scale-out scenario, alternating fills of the parent and of the placed exits
 * twice. A 12-lot sell limit above the ask is filled by 2 and repriced to 55 ticks above the ask.
 * It is then given a 10-lot increment contingency with lot size 4 and tick step 2, and is filled
 * by 3, the exits by 2, the parent by 2 and the exits by 3. Each fill after the attach is followed
 * by pause and a verifyEntryAndExitPlaced check. Execute returns before succeed on the first null,
 * false or short fill.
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

public class AttachReplacedThenFillTwiceTest extends ScaleOutTest {

    public AttachReplacedThenFillTwiceTest() {
        super("LMT - F - attach to replaced partial filled order, then fill order and placed two times");

        appendLog("Order: Sell 12 @ASK + 50 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 55 ticks");
        appendLog("Attach: @BID - 50 ticks, incr qty: 4, per tick increment: 2");
        appendLog("Verify: Buy 10 placed (4 + 4 + 2)");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 10 placed (4 + 4 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 8 placed (2 + 4 + 2)");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill Order: +2");
        appendLog("Verify: Buy 8 placed (2 + 4 + 2)");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill Placed: +3");
        appendLog("Verify: Buy 5 placed (3 + 2)");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 5 filled");
    }

    @Override
    protected void execute(ContingencyController argController, TestLogger argLogger) {

        // use contract from primary order slot
        String contractName = "ECL1-";
        // Only the primary contract's name is kept; the contract is loaded again by that name,
        // falling back to the fixed name when no primary is set.
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }

        // setup
        Side side = Side.SELL;

        int orderQty = 12;

        int contingencyQty = 10;
        int fillQty = 2;
        // Despite the fillPlacedQty names, the first and third of these are passed to fillOrder on
        // the parent, and only the second and fourth go to fillPlacedOrders on the exits.
        int fillPlacedQty1 = 3;
        int fillPlacedQty2 = 2;
        int fillPlacedQty3 = 2;
        int fillPlacedQty4 = 3;
        int level1Offset = 50;

        int level2Offset = 55;

        int level3Offset = 4;
        // Passed as increment quantity 4 and tick increment 2.
        int level4Offset = 2;

        int expectedPlacedQty1 = 10;
        int expectedTotalQty1 = 10;

        // The expected values are passed in the order entry total, entry filled, exit placed, exit
        // filled. Across the checks, entry filled runs 3 then 5, exit placed runs 10, 8, 8 then 5,
        // and exit filled runs 0, 2, 2 then 5.
        int expectedQty2 = 10;
        int expectedEntryQty1 = 3;
        int expectedQty3 = 10;

        int expectedQty4 = 10;
        int expectedEntryQty2 = 3;
        int expectedQty5 = 8;
        int expectedExitQty2 = 2;

        int expectedQty6 = 10;
        int expectedEntryQty3 = 5;
        int expectedQty7 = 8;
        int expectedExitQty3 = 2;

        int expectedQty8 = 10;
        int expectedEntryQty4 = 5;
        int expectedQty9 = 5;
        int expectedExitQty4 = 5;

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
                expectedTotalQty1,
                0,
                argController,
                argLogger)) {
            return;
        }

        // fill order
        order = fillOrder(order, fillPlacedQty1, argController, argLogger);
        pause();
        if (order == null) {
            return;
        }

        // verify
        if (!verifyEntryAndExitPlaced(contingency,
                expectedQty2,
                expectedEntryQty1,
                expectedQty3,
                0,
                argController,
                argLogger)) {
            return;
        }

        // fill placed order
        int filledQty = fillPlacedOrders(contingency, fillPlacedQty2, argController, argLogger);
        pause();
        if (filledQty != fillPlacedQty2) {
            return;
        }

        // verify
        if (!verifyEntryAndExitPlaced(contingency,
                expectedQty4,
                expectedEntryQty2,
                expectedQty5,
                expectedExitQty2,
                argController,
                argLogger)) {
            return;
        }

        // fill order
        order = fillOrder(order, fillPlacedQty3, argController, argLogger);
        pause();
        if (order == null) {
            return;
        }

        // verify
        if (!verifyEntryAndExitPlaced(contingency,
                expectedQty6,
                expectedEntryQty3,
                expectedQty7,
                expectedExitQty3,
                argController,
                argLogger)) {
            return;
        }

        // fill placed order
        filledQty = fillPlacedOrders(contingency, fillPlacedQty4, argController, argLogger);
        pause();
        if (filledQty != fillPlacedQty4) {
            return;
        }

        // verify
        if (!verifyEntryAndExitPlaced(contingency,
                expectedQty8,
                expectedEntryQty4,
                expectedQty9,
                expectedExitQty4,
                argController,
                argLogger)) {
            return;
        }

        // pass
        succeed("passed");
    }
}
