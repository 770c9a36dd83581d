/*
 * Exercises save and load of a reversed OCO bracket attached to a five-lot short position on
 * paper. After the position is built and the bracket attached and counted, execute fetches the
 * stop-loss and profitable-exit members and waits for each one's first order. It then saves the
 * contingency to XML, changes both orders' quantities and partly fills each. The saved XmlNode is
 * loaded back onto the same position, and the reloaded contingency must show the new counts and
 * the status NEW. A null or false result from any step ends execute before succeed.
 */
package CVS.attachscenarios;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

public class PositionReverseAttachScenario extends OcoBracketScenario {
    public PositionReverseAttachScenario() {
        super("POS - H - attach to position with reverse, save, cxlr stop/profitable qty + partial fills, load");
        addStep("Position: Sold 5 @ASK + 100 ticks");
        addStep("Attach: Reverse OCO Stop Loss @ASK + 120 ticks / Profitable Exit @BID - 100 ticks");
        addStep("Verify: Buy 10 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Replace: Buy 10 @ASK + 120");
        addStep("   with: Buy 11 @ASK + 120");
        addStep("Replace: Buy 10 @BID + 100");
        addStep("   with: Buy 12 @BID + 100");
        addStep("Partial fill stop: +3");
        addStep("Partial fill profitable: +2");
        addStep("Load");
        addStep("Verify: Buy 7 placed");
        addStep("Verify: Buy 6 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 5 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        String contractName = "ECL1-";
        // The registry's primary contract, when set, overrides the fixed fallback name.
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }
        Side side = Side.SELL;
        // entryQty serves as both the order size and the fill size, so the entry is filled
        // completely and the position is 5 short.
        int entryQty = 5;
        int stopFillQty = 3;
        int profitFillQty = 2;
        int stopReplaceQty = 11;
        int profitReplaceQty = 12;
        int entryOffset = 100;
        int exitOffset = 100;
        int stopOffset = 120;
        int entryFilledInitial = 0;
        int entryQtyInitial = 5;
        int orderQtySingle = 10;
        int buyStopQty = 10;
        int exitFilledInitial = 0;
        int entryFilledAfterReload = 0;
        // 5 is the stop fill of 3 plus the profitable fill of 2.
        int exitFilledAfterReload = 5;
        int orderQtyReloaded = 7;
        int buyStopQtyReloaded = 6;
        int exitFilledFinal = 5;

        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) {
            return;
        }
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) {
            return;
        }
        // For SELL the entry sits 100 ticks above the ask. An ask of 70.00 with a 0.01 tick gives
        // 71.00.
        CVSOrder entryOrder = placeOrder(side, entryQty, contract,
                side == Side.BUY
                ? prices.getDisplayBid() - contract.getTickSize() * entryOffset
                : prices.getDisplayAsk() + contract.getTickSize() * entryOffset,
                controller, logger);
        if (entryOrder == null) {
            return;
        }
        CVSOrder filledEntry = fillOrder(entryOrder, entryQty, controller, logger);
        if (filledEntry == null) {
            return;
        }
        pause();
        // For SELL the reversed stop is bid + 120 ticks and the profitable exit is bid - 100
        // ticks. With a bid of 69.99 and a tick of 0.01, these are 71.19 and 68.99.
        OcoStopLossOrProfitableExit reverseDescriptor = createReversedDescriptor(entryOrder,
                side == Side.BUY
                ? prices.getDisplayAsk() - contract.getTickSize() * stopOffset
                : prices.getDisplayBid() + contract.getTickSize() * stopOffset,
                side == Side.BUY
                ? prices.getDisplayAsk() + contract.getTickSize() * exitOffset
                : prices.getDisplayBid() - contract.getTickSize() * exitOffset);
        if (reverseDescriptor == null) {
            return;
        }
        pause();
        ObjectList positions = fetchPositions(filledEntry, controller, logger);
        if (positions == null) {
            return;
        }
        FilledOrder position = (FilledOrder) positions.first();
        OrderContingency contingency = attachContingency(reverseDescriptor, position, controller, logger);
        if (contingency == null) {
            return;
        }
        pause();
        // The third count is orderQtySingle + buyStopQty = 10 + 10 = 20, covering both legs of the
        // bracket.
        if (!verifyEntryAndExitPlaced(contingency, entryFilledInitial, entryQtyInitial,
                orderQtySingle + buyStopQty, exitFilledInitial, controller, logger)) {
            return;
        }
        // Both members and their first orders must be obtained before saving. The later replace
        // and fill calls act on these order objects.
        OrderContingency stopMember = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopMember == null) {
            return;
        }
        CVSOrder stopOrder = waitForFirstOrder(stopMember, controller, logger);
        if (stopOrder == null) {
            return;
        }
        OrderContingency profitMember = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitMember == null) {
            return;
        }
        CVSOrder profitOrder = waitForFirstOrder(profitMember, controller, logger);
        if (profitOrder == null) {
            return;
        }
        // The save runs before any replace or fill, so the XML holds the bracket as first
        // attached. The counts checked after loading reflect changes made after the save.
        XmlNode saved = saveContingency(contingency, controller, logger);
        if (saved == null) {
            return;
        }
        pause();
        // Each replace returns an updated order. The fill that follows uses that returned object,
        // not the order fetched from the member.
        CVSOrder updatedStop = replaceOrderQty(stopOrder, stopReplaceQty, controller, logger);
        if (updatedStop == null) {
            return;
        }
        pause();
        CVSOrder updatedProfit = replaceOrderQty(profitOrder, profitReplaceQty, controller, logger);
        if (updatedProfit == null) {
            return;
        }
        pause();
        if (fillOrder(updatedStop, stopFillQty, controller, logger) == null) {
            return;
        }
        pause();
        if (fillOrder(updatedProfit, profitFillQty, controller, logger) == null) {
            return;
        }
        pause();
        // The position comes from the same list fetched before attaching, so the reloaded bracket
        // is tied to the position the original was attached to.
        OrderContingency reloaded = loadContingencyForAccount(saved, (FilledOrder) positions.first(), controller, logger);
        if (reloaded == null) {
            return;
        }
        pause();
        pause();
        // After the reload, the second and fourth counts are both 5 and the third is 7 + 6 = 13.
        if (!verifyEntryAndExitPlaced(reloaded, entryFilledAfterReload, exitFilledAfterReload,
                orderQtyReloaded + buyStopQtyReloaded, exitFilledFinal, controller, logger)) {
            return;
        }
        // The status is checked only after the counts match. The reloaded contingency must be NEW.
        if (!verifyStatus(reloaded, OrderState2.NEW, controller, logger)) {
            return;
        }
        succeed("passed");
    }
}
