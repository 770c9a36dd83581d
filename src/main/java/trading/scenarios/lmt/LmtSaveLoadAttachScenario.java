/*
 * Runs a sell-side limit scenario that saves a contingency mid-run, keeps trading, and then
 * reloads the saved contingency onto the entry order. After the attach, an entry fill of 3 and a
 * market round trip, it waits for both the profitable-exit and trailing-stop orders and then
 * saves. Next it fills the entry by 1, the profitable exit by 2 and the trailing stop by 10, and
 * loads the saved descriptor. The last verification runs against the reloaded contingency rather
 * than the original one. Each helper's null or false result ends execute before succeed.
 */
package trading.scenarios.lmt;

import CVS.contract.Contract;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.xml.XmlNode;

/**
 * Scenario LMT-I: places a sell order of 20, fills 2, replaces it and attaches
 * a trailing stop / profitable exit pair, fills 3 more of the entry, moves the
 * market away and back, saves the contingency, fills the entry by 1, the
 * profitable exit by 2 and the trailing stop by 10, then loads the saved
 * contingency and expects 6 unplaced, 0 placed, 6 STOP, entry 4 filled and
 * exit 12 filled.
 */
public class LmtSaveLoadAttachScenario extends TrailingStopExitScenario {

    public LmtSaveLoadAttachScenario() {
        // The addStep labels list the steps in the order execute performs them, including Save and
        // Load. execute checks its own verify constants.
        super("LMT - I - attach to replaced partial filled order, then fill order, then move market, save, fill order, fill placed, fill trailing stop, load");
        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 15 unplaced");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -5 ticks");
        addStep("Move market closer: +5 ticks");
        addStep("Save");
        addStep("Fill Order: +1");
        addStep("Fill Placed: +2");
        addStep("Fill Trailing Stop: +10");
        addStep("Load");
        addStep("Verify: Buy 6 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 6 STOP");
        addStep("Verify: Entry 4 filled");
        addStep("Verify: Exit 12 filled");
    }

    /**
     * execute derives all prices from one snapshot, builds and attaches the contingency, and runs
     * two checks on it. It then saves, fills three orders, reloads, and runs the last check on the
     * reloaded contingency.
     */
    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This symbol is used only when the registry has no primary contract.
        String symbol = "ECL1-";
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            symbol = primaryContract.getName();
        }
        // middleFill, endFill, placedFill and trailingFill are the four fills made after the first
        // fill of 2.
        Side side = Side.SELL;
        int totalQty = 20;
        int firstFill = 2;
        int middleFill = 3;
        int endFill = 1;
        int placedFill = 2;
        int trailingFill = 10;
        int entryOffsetTicks = 100;
        int replaceOffsetTicks = 105;
        int trailingOffsetTicks = 170;
        int profitableOffsetTicks = 150;

        // Each group feeds one verifyEntryAndExit call with Exit and ExitOrders summed. Group 1
        // passes 0 + 18 = 18.
        int verifyUnplaced1 = 18;
        int verifyPlaced1 = 0;
        int verifyEntry1 = 0;
        int verifyExit1 = 0;
        int verifyStop1 = 18;
        int verifyExitOrders1 = 18;

        int verifyUnplaced2 = 18;
        int verifyPlaced2 = 3;
        int verifyEntry2 = 0;
        int verifyExit2 = 3;
        int verifyStop2 = 15;
        int verifyExitOrders2 = 18;

        // Group 3 is checked on the reloaded contingency. Its placed value of 4 equals 3 + 1 entry
        // fills after the attach, and its entry value of 12 equals the 2 + 10 exit fills.
        int verifyUnplaced3 = 18;
        int verifyPlaced3 = 4;
        int verifyEntry3 = 12;
        int verifyExit3 = 0;
        int verifyStop3 = 6;
        int verifyExitOrders3 = 6;

        // Loading stops at the first null, because the contract is needed for the price
        // controller.
        if (loadAccount(controller, logger) == null) {
            return;
        }
        Contract contract = loadContract(symbol, controller, logger);
        if (contract == null) {
            return;
        }
        PricesController prices = loadPricesController(side, contract, controller, logger);
        if (prices == null) {
            return;
        }
        prices.sendPending();
        // Every price below comes from this snapshot, so the later market moves and reload do not
        // change them.
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) {
            return;
        }
        // For a sell with an ask of 50.00 and a tick size of 0.01, the entry is 50.00 + 0.01 × 100
        // = 51.00.
        double entryPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * entryOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks;
        CVSOrder entry = placeOrder(side, totalQty, contract, entryPrice, controller, logger);
        if (entry == null) {
            return;
        }
        // The entry already holds a fill of 2 before the replace and the attach.
        CVSOrder partial = fillOrder(entry, firstFill, controller, logger);
        if (partial == null) {
            return;
        }
        // The replace price uses the same snapshot: 50.00 + 1.05 = 51.05.
        double newPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * replaceOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * replaceOffsetTicks;
        CVSOrder replaced = replaceOrderPrice(partial, newPrice, controller, logger);
        if (replaced == null) {
            return;
        }
        // With a bid of 49.99, the trailing stop is 51.69 and the profitable exit is 48.49.
        double targetPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() - contract.getTickSize() * trailingOffsetTicks
                : snapshot.getDisplayBid() + contract.getTickSize() * trailingOffsetTicks;
        double profitPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * profitableOffsetTicks
                : snapshot.getDisplayBid() - contract.getTickSize() * profitableOffsetTicks;
        OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(replaced, targetPrice, profitPrice, snapshot.getLast());
        if (descriptor == null) {
            return;
        }
        // The attach is made to replaced, and replaced also receives the next fill of 3.
        OrderContingency contingency = attachContingency(descriptor, replaced, controller, logger);
        if (contingency == null) {
            return;
        }
        // Right after the attach, the expected values are 18 unplaced, 0 placed, 0 entry, a
        // combined exit of 18, and 18 stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced1, verifyPlaced1, verifyEntry1, verifyExit1 + verifyExitOrders1, verifyStop1, controller, logger)) {
            return;
        }
        // filledEntry, the handle returned here, is used both for the later fill of 1 and as the
        // order the saved descriptor is reloaded onto.
        CVSOrder filledEntry = fillOrder(replaced, middleFill, controller, logger);
        if (filledEntry == null) {
            return;
        }
        pause();
        pause();
        // Group 2 expects 18 unplaced, 3 placed, 0 entry, a combined exit of 3 + 18 = 21, and 15
        // stop.
        if (!verifyEntryAndExit(contingency, verifyUnplaced2, verifyPlaced2, verifyEntry2, verifyExit2 + verifyExitOrders2, verifyStop2, controller, logger)) {
            return;
        }
        pause();
        PriceSnapshot current = prices.createSnapshot();
        logger.log("Market: mkt = " + current.getLast() + " start moving:");
        logger.indentIn();
        // The price moves five ticks down and five back up. Each move is followed by two pauses
        // and a fresh snapshot that supplies the logged last price.
        for (int step = 0; step < 5; step++) {
            prices.adjustPrices(-1);
            pause();
            pause();
            PriceSnapshot updated = prices.createSnapshot();
            logger.log("Market moved away 1 tick. mkt = " + updated.getLast() + ". Order replaced - following the market.");
        }
        for (int step = 0; step < 5; step++) {
            prices.adjustPrices(1);
            pause();
            pause();
            PriceSnapshot updated = prices.createSnapshot();
            logger.log("Market moved closer 1 tick. mkt = " + updated.getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
        pause();
        pause();
        // Both exit orders are obtained before the save, so the saved descriptor is taken while
        // both have orders and none of the later fills has happened.
        OrderContingency profitableMember = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
        if (profitableMember == null) {
            return;
        }
        CVSOrder profitableOrder = waitForFirstOrder(profitableMember, controller, logger);
        if (profitableOrder == null) {
            return;
        }
        OrderContingency trailingMember = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, controller, logger);
        if (trailingMember == null) {
            return;
        }
        CVSOrder trailingOrder = waitForFirstOrder(trailingMember, controller, logger);
        if (trailingOrder == null) {
            return;
        }
        // The save produces an XmlNode descriptor that is held until the load below; a null stops
        // the run.
        XmlNode savedDescriptor = saveContingency(contingency, controller, logger);
        if (savedDescriptor == null) {
            return;
        }
        // These three fills happen after the save, so the saved descriptor predates them: 1 on the
        // entry, 2 on the profitable exit and 10 on the trailing stop.
        partial = fillOrder(filledEntry, endFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        pause();
        partial = fillOrder(profitableOrder, placedFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        pause();
        partial = fillOrder(trailingOrder, trailingFill, controller, logger);
        if (partial == null) {
            return;
        }
        pause();
        pause();
        // The saved descriptor is loaded for filledEntry, and the resulting contingency, not the
        // original, is what gets verified.
        OrderContingency reloaded = loadContingencyForOrder(savedDescriptor, filledEntry, controller, logger);
        if (reloaded == null) {
            return;
        }
        // The final check expects 18 unplaced, 4 placed, 12 entry, a combined exit of 0 + 6 = 6,
        // and 6 stop.
        if (!verifyEntryAndExit(reloaded, verifyUnplaced3, verifyPlaced3, verifyEntry3, verifyExit3 + verifyExitOrders3, verifyStop3, controller, logger)) {
            return;
        }
        // cancelAll is reached only when the reloaded contingency has passed its check and succeed
        // has been called.
        succeed("passed");
        prices.cancelAll();
        pause();
        pause();
    }
}
