/*
 * Checks that an OCO exit on a fully filled 3-lot sell STOP entry, saved before its exit orders
 * are resized and repriced and before the profitable exit fills, loads back as COMPLETE_FILLED.
 * execute calls inherited OcoBracketScenario helpers in sequence: place, attach, fill entry, fetch
 * both exit orders, save to an XmlNode, change the quantity then the price of each exit, fill the
 * profitable exit, load, and check quantities and status. Each replace returns the order reference
 * that the next call on that leg needs, which fixes the order of the steps. A null or false result
 * from any helper ends execute before succeed. All prices come from the one snapshot taken in step
 * 2.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderState2;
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
import CVS.xml.XmlNode;

public class StopSaveReplaceLoadScenario extends OcoBracketScenario {

    /**
     * The appendLog script restates the tick offsets and counts held in execute's constants, so
     * the two should change together.
     */
    public StopSaveReplaceLoadScenario() {
        super("STOP - H - attach to order, save, replace the stop and profitable's qty and price, then fill profitable, load");
        appendLog("Order: Sell 3 @BID STOP + 100 ticks");
        appendLog("Attach: OCO Stop Loss @ASK + 120 ticks / Profitable Exit @BID - 100 ticks");
        appendLog("Verify: Buy 3 STOP unplaced");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 0 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill order: +3");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 3 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Save");
        appendLog("Replace: Buy 3 @BID + 100");
        appendLog("   with: Buy 1 @BID + 100");
        appendLog("Replace: Buy 3 @ASK + 120 STOP");
        appendLog("   with: Buy 1 @ASK + 120 STOP");
        appendLog("Replace: Buy 1 @BID + 100");
        appendLog("   with: Buy 1 @BID + 95");
        appendLog("Replace: Buy 1 @ASK + 120 STOP");
        appendLog("   with: Buy 1 @ASK + 115 STOP");
        appendLog("Fill profitable: +1");
        appendLog("Load");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 1 filled");
        appendLog("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(final ContingencyController c, final TestLogger l) {
        final String contractName;
        // The registry's primary contract is used when present; otherwise the literal fallback
        // name is loaded.
        final Contract iClaResult = OrderSlotRegistry.getInstance().getPrimary();
        if (iClaResult != null) {
            contractName = iClaResult.getName();
        } else {
            contractName = "ECL1-";
        }
        // Side is fixed to SELL, so only the non-BUY branch of each price expression runs.
        final Side side = Side.SELL;
        final int orderQty = 3;
        // Both exits are cut from 3 lots to 1, below the 3-lot entry fill.
        final int replacedQty = 1;
        final int entryPriceTick1 = 100;
        final int profitableFirstTick = 100;
        final int stopLossStartTick = 120;
        // The replaced prices move each exit 5 ticks from its first price: profitable 100 to 95
        // ticks below the bid, stop loss 120 to 115 ticks above it.
        final int profitableReplacedTick = 95;
        final int stopLossReplacedTick = 115;
        final int profitableFillQty = 1;
        // Before any fill, the combined placed count is 0 + 3 = 3 and all 3 stop lots are
        // unplaced.
        final int afterAttachTotalQty = 3;
        final int afterAttachEntryQty = 0;
        final int afterAttachUnplaced = 3;
        final int afterAttachStopQty = 0;
        final int afterAttachPlacedQty = 3;
        final int afterAttachExitQty = 0;
        //do fill
        final int afterFilledTotalQty = 3;
        final int afterFilledEntryQty = 3;
        final int afterFilledUnplaced = 0;
        final int afterFilledPlacedQty = 3;
        final int afterFilledStopQty = 3;
        final int afterFilledExitQty = 0;
        //after load
        final int afterLoadTotalQty = 3;
        final int afterLoadEntryQty = 3;
        final int afterLoadUnplaced = 0;
        final int afterLoadPlacedQty = 0;
        final int afterLoadStopQty = 0;
        final int afterLoadExitQty = 1;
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

        //4. attach OCO
        final OcoStopLossOrProfitableExit attach = createStopDescriptor(firstPartialFilledOrder, (side == Side.BUY ? firstFullSnapshot.getDisplayAsk() - contract1.getTickSize() * stopLossStartTick : firstFullSnapshot.getDisplayBid() + contract1.getTickSize() * stopLossStartTick), (side == Side.BUY ? firstFullSnapshot.getDisplayAsk() + contract1.getTickSize() * profitableFirstTick : firstFullSnapshot.getDisplayBid() - contract1.getTickSize() * profitableFirstTick));
        if (attach == null) {
            return;
        }

        pause();
        //5. attach and verify
        final OrderContingency oco = attachContingency(attach, firstPartialFilledOrder, c, l);
        if (oco == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(oco, afterAttachTotalQty, afterAttachEntryQty, afterAttachExitQty, afterAttachStopQty + afterAttachPlacedQty, afterAttachUnplaced, c, l)) {
            return;
        }

        //6. simulate fill order
        final CVSOrder afterFirstFillOrder = fillOrder(firstPartialFilledOrder, orderQty, c, l);
        if (afterFirstFillOrder == null) {
            return;
        }

        //gracefully verify
        pause();
        //7. verify states
        if (!verifyEntryAndExit(oco, afterFilledTotalQty, afterFilledEntryQty, afterFilledExitQty, afterFilledPlacedQty + afterFilledStopQty, afterFilledUnplaced, c, l)) {
            return;
        }
        //8. load Stop loss and placedOrder
        final OrderContingency stopLossExit = fetchMember(oco, CVS.contingency.OrderType.STOP_LOSS_EXIT, c, l);
        if (stopLossExit == null) {
            return;
        }
        final CVSOrder stopLossOrder = waitForFirstOrder(stopLossExit, c, l);
        if (stopLossOrder == null) {
            return;
        }
        //9. load Profitable and placedOrder
        final OrderContingency profitableExit = fetchMember(oco, CVS.contingency.OrderType.PROFITABLE_EXIT, c, l);
        if (profitableExit == null) {
            return;
        }
        final CVSOrder profitableOrder = waitForFirstOrder(profitableExit, c, l);
        if (profitableOrder == null) {
            return;
        }

        //10. save
        final XmlNode savedState = saveContingency(oco, c, l);
        if (savedState == null) {
            return;
        }
        pause();
        //11. replace profitable qty
        final CVSOrder replacedOrderProfitable = replaceOrderQty(profitableOrder, replacedQty, c, l);
        if (replacedOrderProfitable == null) {
            return;
        }
        pause();
        //11.5 replace stop-loss qty
        final CVSOrder replacedOrderStopLoss = replaceOrderQty(stopLossOrder, replacedQty, c, l);
        if (replacedOrderStopLoss == null) {
            return;
        }
        pause();
        //12. replace price profitable
        final CVSOrder replacedProfitOrderPrice = replaceOrderPrice(replacedOrderProfitable, (side == Side.BUY ? firstFullSnapshot.getDisplayAsk() + contract1.getTickSize() * profitableReplacedTick : firstFullSnapshot.getDisplayBid() - contract1.getTickSize() * profitableReplacedTick), c, l);
        if (replacedProfitOrderPrice == null) {
            return;
        }
        //gracefully
        pause();

        //13. replace price stop-loss
        if (replaceOrderPrice(replacedOrderStopLoss, (side == Side.BUY ? firstFullSnapshot.getDisplayAsk() - contract1.getTickSize() * stopLossReplacedTick : firstFullSnapshot.getDisplayBid() + contract1.getTickSize() * stopLossReplacedTick), c, l) == null) {
            return;
        }
        pause();
        //14 simulate fill profitable
        if (fillOrder(replacedProfitOrderPrice, profitableFillQty, c, l) == null) {
            return;
        }
        pause();

        //15 load OCO
        final OrderContingency ocoLoaded = loadContingency(savedState, afterFirstFillOrder, c, l);
        if (ocoLoaded == null) {
            return;
        }
        //16 verify states
        if (!verifyEntryAndExit(ocoLoaded, afterLoadTotalQty, afterLoadEntryQty, afterLoadExitQty, afterLoadPlacedQty + afterLoadStopQty, afterLoadUnplaced, c, l)) {
            return;
        }
        //verify status
        if (!verifyStatus(ocoLoaded, OrderState2.COMPLETE_FILLED, c, l)) {
            return;
        }
        succeed("passed");
    }
}
