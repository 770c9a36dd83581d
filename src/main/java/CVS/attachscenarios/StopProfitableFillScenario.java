/*
 * Runs the same flow as the stop-loss variant: a sell STOP entry is partly filled, repriced, given
 * an OCO exit and filled further. Here the profitable exit is filled instead of the stop loss, and
 * the expected counts are the same. The constructor records the expected script with appendLog,
 * and execute calls inherited OcoBracketScenario helpers in order, checking each result. A null or
 * false return stops execute before succeed. Every price is derived from the single snapshot
 * loaded in step 2.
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

public class StopProfitableFillScenario extends OcoBracketScenario {

    /**
     * The appendLog text mirrors the constants in execute, so a change to either needs the same
     * change in the other.
     */
    public StopProfitableFillScenario() {
        super("STOP - F - attach to replaced partial filled order, then fill order, fill profitable");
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
        appendLog("Fill Profitable: +3");
        appendLog("Verify: Buy 15 placed");
        appendLog("Verify: Buy 13 STOP unplaced");
        appendLog("Verify: Buy 2 STOP placed");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 3 filled");
    }

    @Override
    protected void execute(final ContingencyController c, final TestLogger l) {
        final String contractName;
        // The registry's primary contract is preferred, and the literal fallback name is used only
        // when none is set.
        final Contract iClaResult = OrderSlotRegistry.getInstance().getPrimary();
        if (iClaResult != null) {
            contractName = iClaResult.getName();
        } else {
            contractName = "ECL1-";
        }
        // With side fixed to SELL, only the non-BUY branch of each price ternary below runs.
        final Side side = Side.SELL;
        final int orderQty = 20;
        final int orderFirstPartialFillQty = 2;
        final int replaceFirstPartialFillQty = 5;
        final int replaceSecondPartialFillQty = 3;
        final int entryPriceTick1 = 50;
        final int replacedPriceTick = 60;
        final int stopLossPriceTick = 120;
        final int profitablePriceTick = 100;
        // 20 ordered minus the 2 filled before the attach leaves 18 for the contingency; no fill
        // has happened since, so all 18 stop lots are unplaced.
        final int beforeFilledTotalQty = 18;
        final int beforeFilledEntryQty = 0;
        final int beforeFilledExitQty = 0;
        final int beforeFilledPlacedQty = 18;
        final int beforeFilledStopUnplacedQty = 18;
        // The 5-lot entry fill moves 5 stop lots to placed and leaves 18 - 5 = 13 unplaced.
        final int afterOrderFillTotalQty = 18;
        final int afterOrderFillEntryQty = 5;
        final int afterOrderFillExitQty = 0;
        final int afterOrderFillPlacedQty = 18;
        final int afterOrderFillStopPlacedQty = 5;
        final int afterOrderFillStopUnplacedQty = 13;
        //do fill
        final int afterFilledTotalQty = 18;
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

        // Only beforeFilledPlacedQty is passed as the combined placed count; with no stop lot
        // placed yet it equals the 0 + 18 used elsewhere.
        if (!verifyEntryAndExit(oco, beforeFilledTotalQty, beforeFilledEntryQty, beforeFilledExitQty, beforeFilledPlacedQty, beforeFilledStopUnplacedQty, c, l)) {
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
        //10. load profitable and placedOrder
        final OrderContingency profitableExit = fetchMember(oco, CVS.contingency.OrderType.PROFITABLE_EXIT, c, l);
        if (profitableExit == null) {
            return;
        }
        // The member's first order is the one filled in the next step.
        final CVSOrder profitableOrder = waitForFirstOrder(profitableExit, c, l);
        if (profitableOrder == null) {
            return;
        }

        //11. fill profitable
        if (fillOrder(profitableOrder, replaceSecondPartialFillQty, c, l) == null) {
            return;
        }
        //12. wait for order stable
        pause();
        // Combined placed expected as 15 + 2 = 17, with 13 unplaced.
        if (!verifyEntryAndExit(oco, afterFilledTotalQty, afterFilledEntryQty, afterFilledExitQty, afterFilledPlacedQty + afterFilledStopPlacedQty, afterFilledStopUnplacedQty, c, l)) {
            return;
        }
        //if all correct then the test is succeed
        succeed("passed");
    }
}
