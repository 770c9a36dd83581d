/*
 * Runs an OCO stop-loss / profitable-exit bracket scenario on a SELL entry of 3. It places the
 * entry, attaches the bracket, fills the entry and saves the contingency to XML. It then raises
 * both exit quantities, fills one lot of each, lowers both, and loads the saved XML back against
 * the filled entry. The constructor only records the expected script through appendLog, while
 * execute performs the steps through inherited helpers and checks counts with verifyEntryAndExit
 * after each phase. Any null or false helper result ends execute at once without reaching succeed.
 * The counts expected after load reflect the trading done after the save, not the saved snapshot.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.xml.XmlNode;

/**
 * Save/load test for stop/profit exit quantity replacement and partial fills.
 * Test ID: [LMT - T]
 */
public class AttachSaveLoadScenario2 extends OcoBracketScenario {

    public AttachSaveLoadScenario2() {
        // Builds only the title and a readable step list; execute reads none of these strings, so
        // editing them changes no behaviour.
        super("LMT - T - attach to order, save, cxlr stop/profitable qty, partial fill stop/profitable, cxlr stop/profitable qty, load");

        appendLog("Order: Sell 3 @ASK + 100 ticks");
        appendLog("Attach: OCO Stop Loss @ASK + 120 ticks / Profitable Exit @BID - 100 ticks");
        appendLog("Verify: Buy 3 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 3 STOP");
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
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only when the registry has no primary contract; otherwise the
        // primary's name replaces it.
        String contractName = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) {
            contractName = primary.getName();
        }
        Side side = Side.SELL;
        // qty is both the entry size and the single full fill of the entry; newQty and reducedQty
        // are the two quantity replacements applied to each exit, and partialFill and stopFill are
        // one-lot fills.
        int qty = 3;
        int partialFill = 1;
        int newQty = 5;
        int reducedQty = 2;
        int entryOffset = 100;
        int profitOffset = 100;
        int stopOffset = 120;
        int stopFill = 1;
        // Each numbered group is one checkpoint, and its Placed and Stop values are summed into
        // one argument: checkpoint 1 passes 0 + 3 = 3, checkpoint 3 passes 1 + 1 = 2 and
        // checkpoint 4 passes 0.
        int verifyEntryQty1 = 3;
        int verifyEntryFilled1 = 0;
        int verifyUnplaced1 = 3;
        int verifyPlaced1 = 0;
        int verifyStop1 = 3;
        int verifyExitFilled1 = 0;
        int verifyEntryQty2 = 3;
        int verifyEntryFilled2 = 3;
        int verifyUnplaced2 = 0;
        int verifyPlaced2 = 3;
        int verifyStop2 = 3;
        int verifyExitFilled2 = 0;
        int verifyEntryQty3 = 3;
        int verifyEntryFilled3 = 3;
        int verifyUnplaced3 = 0;
        int verifyPlaced3 = 1;
        int verifyStop3 = 1;
        int verifyExitFilled3 = 2;
        int verifyEntryQty4 = 3;
        int verifyEntryFilled4 = 3;
        int verifyUnplaced4 = 0;
        int verifyPlaced4 = 0;
        int verifyStop4 = 0;
        int verifyExitFilled4 = 3;

        // Each setup step is null-checked, and a null ends the scenario before any order is sent.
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

        // For SELL the entry sits above the ask: an ask of 50.00 with a tick size of 0.01 gives
        // 50.00 + 100 * 0.01 = 51.00; a BUY would go below the bid instead.
        double entryPrice = (side == Side.BUY)
                ? prices.getDisplayBid() - (entryOffset * contract.getTickSize())
                : prices.getDisplayAsk() + (entryOffset * contract.getTickSize());

        CVSOrder entryOrder = placeOrder(side, qty, contract, entryPrice, controller, logger);
        if (entryOrder == null) {
            return;
        }

        // Both exit prices are based on the bid for this SELL: a bid of 49.99 gives a stop at
        // 49.99 + 120 * 0.01 = 51.19 and a profit target at 49.99 - 100 * 0.01 = 48.99.
        double stopPrice = (side == Side.BUY)
                ? prices.getDisplayAsk() - (stopOffset * contract.getTickSize())
                : prices.getDisplayBid() + (stopOffset * contract.getTickSize());
        double profitPrice = (side == Side.BUY)
                ? prices.getDisplayAsk() + (profitOffset * contract.getTickSize())
                : prices.getDisplayBid() - (profitOffset * contract.getTickSize());

        OcoStopLossOrProfitableExit contingency = createStopDescriptor(entryOrder, stopPrice, profitPrice);
        if (contingency == null) {
            return;
        }

        pause();
        OrderContingency attached = attachContingency(contingency, entryOrder, controller, logger);
        if (attached == null) {
            return;
        }
        pause();

        // Before any fill, all 3 exit lots are expected unplaced with 3 counted under placed plus
        // stop.
        if (!verifyEntryAndExit(attached, verifyEntryQty1, verifyEntryFilled1, verifyExitFilled1,
                verifyPlaced1 + verifyStop1, verifyUnplaced1, controller, logger)) {
            return;
        }

        // Fills the whole entry at once, after which the exit lots are expected to move from
        // unplaced to placed.
        CVSOrder filledEntry = fillOrder(entryOrder, qty, controller, logger);
        if (filledEntry == null) {
            return;
        }
        pause();

        if (!verifyEntryAndExit(attached, verifyEntryQty2, verifyEntryFilled2, verifyExitFilled2,
                verifyPlaced2 + verifyStop2, verifyUnplaced2, controller, logger)) {
            return;
        }

        // The stop and profit children are looked up by type and their first orders awaited,
        // giving the two handles that are replaced after the save.
        OrderContingency stopChild = fetchMember(attached, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (stopChild == null) {
            return;
        }
        CVSOrder stopOrder = waitForFirstOrder(stopChild, controller, logger);
        if (stopOrder == null) {
            return;
        }

        OrderContingency profitChild = fetchMember(attached, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitChild == null) {
            return;
        }
        CVSOrder profitOrder = waitForFirstOrder(profitChild, controller, logger);
        if (profitOrder == null) {
            return;
        }

        // This XML is the only state handed to loadContingencyForOrder later, so every replace and
        // fill below happens outside it.
        XmlNode saved = saveContingency(attached, controller, logger);
        if (saved == null) {
            return;
        }
        pause();

        // Each replace or fill returns the handle the next step acts on: the profit exit goes 3 →
        // 5, takes a 1-lot fill (4 left), then is cut to 2, and the stop exit follows the same
        // path.
        CVSOrder profitWithNewQty = replaceOrderQty(profitOrder, newQty, controller, logger);
        if (profitWithNewQty == null) {
            return;
        }
        pause();

        CVSOrder stopWithNewQty = replaceOrderQty(stopOrder, newQty, controller, logger);
        if (stopWithNewQty == null) {
            return;
        }
        pause();

        CVSOrder profitWithPartialFill = fillOrder(profitWithNewQty, partialFill, controller, logger);
        if (profitWithPartialFill == null) {
            return;
        }
        pause();

        CVSOrder stopWithPartialFill = fillOrder(stopWithNewQty, partialFill, controller, logger);
        if (stopWithPartialFill == null) {
            return;
        }
        pause();

        // The results of the last two replacements are not kept, because the stop order filled
        // afterwards is taken from the loaded contingency.
        if (replaceOrderQty(profitWithPartialFill, reducedQty, controller, logger) == null) {
            return;
        }
        pause();

        if (replaceOrderQty(stopWithPartialFill, reducedQty, controller, logger) == null) {
            return;
        }
        pause();

        // The saved XML is loaded against the handle returned by the full entry fill, not against
        // the original entry order.
        OrderContingency loaded = loadContingencyForOrder(saved, filledEntry, controller, logger);
        if (loaded == null) {
            return;
        }

        // After load, exit filled is expected to be 2 (one lot on each exit), with 1 placed plus 1
        // stop, the one lot left on each exit after the cut to 2.
        if (!verifyEntryAndExit(loaded, verifyEntryQty3, verifyEntryFilled3, verifyExitFilled3,
                verifyPlaced3 + verifyStop3, verifyUnplaced3, controller, logger)) {
            return;
        }

        OrderContingency loadedStop = fetchMember(loaded, OrderType.STOP_LOSS_EXIT, controller, logger);
        if (loadedStop == null) {
            return;
        }
        CVSOrder loadedStopOrder = waitForFirstOrder(loadedStop, controller, logger);
        if (loadedStopOrder == null) {
            return;
        }

        // Filling the last stop lot brings exit filled to 3, equal to the entry fill, after which
        // COMPLETE_FILLED is expected.
        if (fillOrder(loadedStopOrder, stopFill, controller, logger) == null) {
            return;
        }
        pause();

        if (!verifyEntryAndExit(loaded, verifyEntryQty4, verifyEntryFilled4, verifyExitFilled4,
                verifyPlaced4 + verifyStop4, verifyUnplaced4, controller, logger)) {
            return;
        }
        if (!verifyStatus(loaded, OrderState2.COMPLETE_FILLED, controller, logger)) {
            return;
        }

        succeed("passed");
    }
}
