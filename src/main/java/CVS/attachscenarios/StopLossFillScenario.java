/*
 * Runs one end-to-end check of an OCO stop-loss/profitable exit attached to a sell STOP entry that
 * was partly filled and then repriced, and confirms that the exit side follows the later entry and
 * stop-loss fills. The constructor passes a title to OcoBracketScenario and records the expected
 * script with appendLog. execute then calls inherited helpers in a fixed order: account, contract,
 * price snapshot, entry, first fill, reprice, attach, more fills, and a check after each stage.
 * Every helper result is tested at once, and a null or false return leaves execute before succeed
 * is reached. All prices come from the one snapshot taken in step 2.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

public class StopLossFillScenario extends OcoBracketScenario {

    /**
     * The appendLog script restates the quantities that execute holds in its constants, so a
     * change to one should be mirrored in the other to keep the description true to the run.
     */
    public StopLossFillScenario() {
        super("STOP - G - attach to replaced partial filled order, then fill order, fill stop loss");
        appendLog("Order: Sell 20 @BID - 50 ticks STOP");
        appendLog("Fill: +2");
        appendLog("Replace: @BID - 60 ticks");
        appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        appendLog("Verify: Buy 18 placed");
        appendLog("Verify: Buy 18 STOP unplaced");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +5");
        appendLog("Verify: Buy 18 placed");
        appendLog("Verify: Buy 13 STOP unplaced");
        appendLog("Verify: Buy 5 STOP placed");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Stop Loss: +3");
        appendLog("Verify: Buy 15 placed");
        appendLog("Verify: Buy 13 STOP unplaced");
        appendLog("Verify: Buy 2 STOP placed");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 3 filled");
    }

    @Override
    protected void execute(final ContingencyController c, final TestLogger l) {
        final String contractName;
        // When the registry has a primary contract its name is used; otherwise the fixed fallback
        // name below is loaded.
        final Contract iClaResult = OrderSlotRegistry.getInstance().getPrimary();
        if (iClaResult != null) {
            contractName = iClaResult.getName();
        } else {
            contractName = "ECL1-";
        }
        // Side is fixed to SELL, so only the non-BUY branch of each price expression below is
        // evaluated; switching to BUY mirrors every price to the other side of the market.
        final Side side = Side.SELL;
        final int orderQty = 20;
        final int orderFirstPartialFillQty = 2;
        final int replaceFirstPartialFillQty = 5;
        final int replaceSecondPartialFillQty = 3;
        final int entryPriceTick1 = 50;
        final int replacedPriceTick = 60;
        final int stopLossPriceTick = 120;
        final int profitablePriceTick = 100;
        // Sized from what is left when the OCO is attached: 20 ordered minus the 2 filled first
        // gives 18. No entry lot has filled since the attach, so all 18 stop lots are unplaced.
        final int beforeFilledTotalQty = 18;
        final int beforeFilledEntryQty = 0;
        final int beforeFilledExitQty = 0;
        final int beforeFilledStopPlacedQty = 0;
        final int beforeFilledStopUnplacedQty = 18;
        final int beforeFilledPlacedQty = 18;
        // After +5 on the entry, the stop side is split: 5 placed and 18 - 5 = 13 unplaced, while
        // the total stays 18.
        final int afterOrderFillTotalQty = 18;
        final int afterOrderFillEntryQty = 5;
        final int afterOrderFillExitQty = 0;
        final int afterOrderFillPlacedQty = 18;
        final int afterOrderFillStopPlacedQty = 5;
        final int afterOrderFillStopUnplacedQty = 13;
        //do fill
        final int afterFilledTotalQty = 18;
        // After the stop loss takes 3 of its 5 placed lots: exit 3, stop placed 5 - 3 = 2, placed
        // 18 - 3 = 15. Unplaced stays 13 because no further entry lot filled.
        final int afterFilledEntryQty = 5;
        final int afterFilledExitQty = 3;
        final int afterFilledPlacedQty = 15;
        final int afterFilledStopPlacedQty = 2;
        final int afterFilledStopUnplacedQty = 13;
        // ------------------------- STEPS -----------------------------------------------------------------------------

        //0. get account
        if (loadAccount(c, l) == null) {
            return;
        }

        //1. load contract
        final Contract contract1 = loadContract(contractName, c, l);
        if (contract1 == null) {
            return;
        }

        //2. get current range
        final PriceSnapshot firstFullSnapshot = loadRange(side, contract1, c, l);
        if (firstFullSnapshot == null) {
            return;
        }

        //3. place stop order
        final CVSOrder firstPartialFilledOrder = placeOrder(side, orderQty, contract1, (side == Side.BUY ? firstFullSnapshot.getDisplayAsk() + contract1.getTickSize() * entryPriceTick1 : firstFullSnapshot.getDisplayBid() - contract1.getTickSize() * entryPriceTick1), OrderType.STOP, c, l);
        if (firstPartialFilledOrder == null) {
            return;
        }

        //4. simulate fill 2
        final CVSOrder replaceOrder = fillOrder(firstPartialFilledOrder, orderFirstPartialFillQty, c, l);
        if (replaceOrder == null) {
            return;
        }
        
        //5.replace order to avoid fill
        final CVSOrder secondPartialFilledOrder = replaceOrderPrice(replaceOrder, (side == Side.BUY ? firstFullSnapshot.getDisplayAsk() + contract1.getTickSize() * replacedPriceTick : firstFullSnapshot.getDisplayBid() - contract1.getTickSize() * replacedPriceTick), c, l);
        if (secondPartialFilledOrder == null) {
            return;
        }

        //6. attach OCO
        final OcoStopLossOrProfitableExit attach = createStopDescriptor(secondPartialFilledOrder, (side == Side.BUY ? firstFullSnapshot.getDisplayBid() - contract1.getTickSize() * stopLossPriceTick : firstFullSnapshot.getDisplayAsk() + contract1.getTickSize() * stopLossPriceTick), (side == Side.BUY ? firstFullSnapshot.getDisplayAsk() + contract1.getTickSize() * profitablePriceTick : firstFullSnapshot.getDisplayBid() - contract1.getTickSize() * profitablePriceTick));
        if (attach == null) {
            return;
        }

        //7. attach and verify
        final OrderContingency oco = attachContingency(attach, secondPartialFilledOrder, c, l);
        if (oco == null) {
            return;
        }

        // The fifth argument is the sum of the two placed counts (0 + 18); the sixth is the
        // stop-unplaced count.
        if (!verifyEntryAndExit(oco, beforeFilledTotalQty, beforeFilledEntryQty, beforeFilledExitQty, beforeFilledStopPlacedQty + beforeFilledPlacedQty, beforeFilledStopUnplacedQty, c, l)) {
            return;
        }

        //8. simulate fill order
        if (fillOrder(secondPartialFilledOrder, replaceFirstPartialFillQty, c, l) == null) {
            return;
        }

        //gracefully verify
        pause();
        //9. verify states
        if (!verifyEntryAndExit(oco, afterOrderFillTotalQty, afterOrderFillEntryQty, afterOrderFillExitQty, afterOrderFillPlacedQty + afterOrderFillStopPlacedQty, afterOrderFillStopUnplacedQty, c, l)) {
            return;
        }
        //10. load Stop Loss and placedOrder
        final OrderContingency stopLossExit = fetchMember(oco, CVS.contingency.OrderType.STOP_LOSS_EXIT, c, l);
        if (stopLossExit == null) {
            return;
        }
        // The member's first order is the one filled in the next step.
        final CVSOrder stopLossOrder = waitForFirstOrder(stopLossExit, c, l);
        if (stopLossOrder == null) {
            return;
        }

        //11. fill stop loss
        if (fillOrder(stopLossOrder, replaceSecondPartialFillQty, c, l) == null) {
            return;
        }
        //12. wait for order stable
        pause();
        // Expects 15 + 2 = 17 combined placed and 13 unplaced after the exit fill.
        if (!verifyEntryAndExit(oco, afterFilledTotalQty, afterFilledEntryQty, afterFilledExitQty, afterFilledPlacedQty + afterFilledStopPlacedQty, afterFilledStopUnplacedQty, c, l)) {
            return;
        }
        //if all correct then the test is succeed
        succeed("passed");
    }
}
