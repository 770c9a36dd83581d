/*
 * Checks that an OCO exit attached to a fully filled sell STOP entry can be saved, can have both
 * exit orders resized and partly filled, and can then be restored with the fills made after the
 * save counted. execute runs inherited OcoBracketScenario helpers in order: it places the 3-lot
 * entry, attaches the OCO, fills the entry, and fetches the stop-loss and profitable member
 * orders. It then saves to an XmlNode, replaces and fills both exits, loads from the saved node
 * and fills the remaining stop lot. Each replace or fill returns the order reference that the next
 * call on the same leg uses, so the steps on one leg cannot be reordered. A null or false result
 * at any step ends execute before succeed.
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

public class StopPartialFillScenario extends OcoBracketScenario {

    //partial fill the profitable and stop loss
    public StopPartialFillScenario() {
        // The appendLog script mirrors the constants in execute; keep both in step when changing
        // quantities or ticks.
        super("STOP - I - attach to order, save, cxlr stop/profitable qty, partial fill stop/profitable, cxlr stop/profitable qty, load");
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
        appendLog("   with: Buy 5 @BID + 100");
        appendLog("Replace: Buy 3 @ASK + 120");
        appendLog("   with: Buy 5 @ASK + 120");
        appendLog("Partial fill profitable: +1");
        appendLog("Partial fill stop: +1");
        appendLog("Replace: Buy 4 @BID + 100");
        appendLog("   with: Buy 2 @BID + 100");
        appendLog("Replace: Buy 4 @ASK + 120 STOP");
        appendLog("   with: Buy 2 @ASK + 120 STOP");
        appendLog("Load");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Buy 1 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill stop: +1");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 3 filled");
        appendLog("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(final ContingencyController c, final TestLogger l) {
        final String contractName;
        // A registry primary contract wins; the literal name is used only when none is set.
        final Contract iClaResult = OrderSlotRegistry.getInstance().getPrimary();
        if (iClaResult != null) {
            contractName = iClaResult.getName();
        } else {
            contractName = "ECL1-";
        }
        // Fixed to SELL, so each price ternary below takes its non-BUY branch.
        final Side side = Side.SELL;
        final int orderQty = 3;
        final int partialFillQty = 1;
        // replaceQty grows each exit from 3 to 5 lots; replacedQty then shrinks it to 2 after one
        // lot of each has filled.
        final int replaceQty = 5;
        final int replacedQty = 2;
        final int entryPriceTick1 = 100;
        final int profitableFirstTick = 100;
        final int stopLossStartTick = 120;
        final int stopFillQty = 1;
        // Right after the attach nothing has filled: the combined placed count is 0 + 3 = 3 and
        // all 3 stop lots are unplaced.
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
        final int afterLoadPlacedQty = 1;
        final int afterLoadStopQty = 1;
        final int afterLoadExitQty = 2;
        //full fill stop
        final int afterStopFillTotalQty = 3;
        final int afterStopFillEntryQty = 3;
        final int afterStopFillUnplaced = 0;
        final int afterStopFillPlaced = 0;
        final int afterStopFillStopQty = 0;
        final int afterStopFillExitQty = 3;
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
        // The fifth argument combines the stop and placed counts; the sixth is unplaced.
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
        final CVSOrder replacedProfitableOrder = replaceOrderQty(profitableOrder, replaceQty, c, l);
        if (replacedProfitableOrder == null) {
            return;
        }
        pause();

        //12. replace stop-loss qty
        final CVSOrder replacedStopLossOrder = replaceOrderQty(stopLossOrder, replaceQty, c, l);
        if (replacedStopLossOrder == null) {
            return;
        }
        pause();
        //13. partial fill profitable
        final CVSOrder partialFilledProfitableOrder = fillOrder(replacedProfitableOrder, partialFillQty, c, l);
        if (partialFilledProfitableOrder == null) {
            return;
        }
        pause();
        //14. partial fill stop-loss
        final CVSOrder partialFilledStopLossOrder = fillOrder(replacedStopLossOrder, partialFillQty, c, l);
        if (partialFilledStopLossOrder == null) {
            return;
        }
        pause();
        //15. reduce profitable qty
        if (replaceOrderQty(partialFilledProfitableOrder, replacedQty, c, l) == null) {
            return;
        }
        pause();
        //16. reduce stop-loss qty
        if (replaceOrderQty(partialFilledStopLossOrder, replacedQty, c, l) == null) {
            return;
        }
        pause();

        //17. load OCO
        final OrderContingency ocoLoaded = loadContingency(savedState, afterFirstFillOrder, c, l);
        if (ocoLoaded == null) {
            return;
        }
        //18. verify states
        if (!verifyEntryAndExit(ocoLoaded, afterLoadTotalQty, afterLoadEntryQty, afterLoadExitQty, afterLoadPlacedQty + afterLoadStopQty, afterLoadUnplaced, c, l)) {
            return;
        }

        // Fetched from ocoLoaded rather than reusing the stop orders held from before the load.
        final OrderContingency stopLossExit2 = fetchMember(ocoLoaded, CVS.contingency.OrderType.STOP_LOSS_EXIT, c, l);
        if (stopLossExit2 == null) {
            return;
        }

        final CVSOrder stopLossOrder2 = waitForFirstOrder(stopLossExit2, c, l);
        if (stopLossOrder2 == null) {
            return;
        }
        //19. fill the new order
        if (fillOrder(stopLossOrder2, stopFillQty, c, l) == null) {
            return;
        }
        pause();
        if (!verifyEntryAndExit(ocoLoaded, afterStopFillTotalQty, afterStopFillEntryQty, afterStopFillExitQty, afterStopFillPlaced + afterStopFillStopQty, afterStopFillUnplaced, c, l)) {
            return;
        }

        //verify status
        if (!verifyStatus(ocoLoaded, OrderState2.COMPLETE_FILLED, c, l)) {
            return;
        }
        succeed("passed");
    }
}
