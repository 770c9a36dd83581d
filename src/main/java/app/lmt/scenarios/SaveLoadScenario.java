/*
 * Runs a bracket-exit test case that saves the contingency to XML, changes the market state, and
 * loads it back onto the source order. A SELL 12 entry is placed, filled 2, repriced and
 * bracketed, then filled 3; after both exit members have live orders the bracket is saved, the
 * stop-loss order is filled 2, and the saved XML is loaded onto the same source order. The loaded
 * contingency, not the original, is then checked, including that the timed exit finishes the last
 * lot. As in the other scenarios, the first null result or failed verification ends the run
 * without succeed.
 */
package app.lmt.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTimedBracketExit;
import CVS.xml.XmlNode;

/**
 * LMT – I
 *
 * <p>Entry: SELL 12 @ASK+50. Fill 2, replace @ASK+55, then attach the bracket.
 * Fill source 3. Wait 2s. Save.
 * Fill stop loss order 2, then load the saved contingency on the source order.
 * Wait 7s → timed fires → Exit 3. Status=COMPLETE_FILLED.
 */
public class SaveLoadScenario extends BracketExitScenario {

    /**
     * The step list is display text; the quantities it shows are checked through the constants in
     * execute.
     */
    public SaveLoadScenario() {
        super("LMT - I - attach to replaced partial filled order, " +
              "then fill order, save, fill stop, load, activate timed");
        addStep("Order: Sell 12 @ASK + 50 ticks");
        addStep("Fill: +2");
        addStep("Attach: Stop Loss @Ask + 70 ticks, Profitable @BID - 50 ticks, Timed Exit @MKT - 10 sec");
        addStep("Verify: Buy 20 unplaced (10 + 10)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 17 unplaced (7 + 10)");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Buy 10 STOP");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Wait: 2 seconds");
        addStep("Save");
        addStep("Fill Stop Loss: +2");
        addStep("Load");
        addStep("Verify: Buy 15 unplaced (7 + 8)");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 2 filled");
        addStep("Wait: 8 seconds");
        addStep("Timed filled: +1");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 3 filled");
        addStep("Status: COMPLETE FILLED");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        // This name is used only when the registry gives no primary contract.
        String CONTRACT               = "ECL1-";

        Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
        if (defaultContract != null) {
            CONTRACT = defaultContract.getName();
        }
        // SIDE is fixed to SELL, so only the sell branches of the price ternaries run.
        final Side   SIDE             = Side.SELL;
        final int    QTY              = 12;
        // FILL1 is used for both 2-lot fills: the first fill on the entry and the stop-loss fill
        // after the save.
        final int    FILL1            = 2;   // also the fill on the stop-loss order after save
        final int    SRC_FILL         = 3;   // fill on source order after attach
        final int    ENTRY_TICKS      = 50;
        final int    REPLACE_TICKS    = 55;
        final int    STOP_TICKS       = 70;
        final int    PROFIT_TICKS     = 50;
        final int    TIMED_SEC        = 10;
        // WAIT_BEFORE_SAVE plus WAIT_AFTER_LOAD is 2 + 7 = 9 seconds of explicit waiting, less
        // than TIMED_SEC.
        final int    WAIT_BEFORE_SAVE = 2;
        final int    WAIT_AFTER_LOAD  = 7;

        // After attach: Buy 20 unplaced, 0 placed, 10 STOP, Entry 0, Exit 0
        final int AFTER_F1_LIVE     = 10;
        final int AFTER_F1_ENTRY    = 0;
        final int AFTER_F1_EXIT     = 0;
        final int AFTER_F1_PLACED   = 0;
        final int AFTER_F1_UNPLACED = 20;
        final int AFTER_F1_STOP     = 10;

        // After src fill 3: Buy 17 unplaced, 3 placed, 10 STOP, Entry 3, Exit 0
        final int AFTER_SF_LIVE     = 10;
        final int AFTER_SF_ENTRY    = 3;
        final int AFTER_SF_EXIT     = 0;
        final int AFTER_SF_PLACED   = 3;
        final int AFTER_SF_UNPLACED = 17;
        final int AFTER_SF_STOP     = 10;

        // After load: Buy 15 unplaced, 1 placed, 8 STOP, Entry 3, Exit 2
        final int AFTER_LOAD_LIVE     = 10;
        final int AFTER_LOAD_ENTRY    = 3;
        final int AFTER_LOAD_EXIT     = 2;
        final int AFTER_LOAD_PLACED   = 1;
        final int AFTER_LOAD_UNPLACED = 15;
        final int AFTER_LOAD_STOP     = 8;

        // After Timed fires: Entry=3, Exit=3, COMPLETE_FILLED
        final int TIMED_ENTRY         = 3;
        final int TIMED_EXIT          = 3;

        // Step execution
        if (loadAccount(ctrl, log) == null) return;

        // A null from any loader ends the run without succeed.
        Contract c = loadContract(CONTRACT, ctrl, log);
        if (c == null) return;

        PriceSnapshot prices = loadRange(SIDE, c, ctrl, log);
        if (prices == null) return;

        // Sell entry is ENTRY_TICKS above the ask: ask 70.00, tick 0.01 gives 70.50.
        double entryPrice = SIDE == Side.BUY
            ? prices.getDisplayBid() - c.getTickSize() * ENTRY_TICKS
            : prices.getDisplayAsk() + c.getTickSize() * ENTRY_TICKS;

        CVSOrder rootOrder = placeOrder(SIDE, QTY, c, entryPrice, ctrl, log);
        if (rootOrder == null) return;

        // Unlike the other scenarios, no pause follows this fill or the replace below before the
        // next step.
        rootOrder = fillOrder(rootOrder, FILL1, ctrl, log);
        if (rootOrder == null) return;

        // Uses the same snapshot, so the replace is 5 ticks above the entry price, 70.55 in the
        // example.
        double replacePrice = SIDE == Side.BUY
            ? prices.getDisplayBid() - c.getTickSize() * REPLACE_TICKS
            : prices.getDisplayAsk() + c.getTickSize() * REPLACE_TICKS;

        rootOrder = replaceOrderPrice(rootOrder, replacePrice, ctrl, log);
        if (rootOrder == null) return;

        // For a sell the stop is STOP_TICKS above the bid and the profit target PROFIT_TICKS below
        // it.
        double stopPrice = SIDE == Side.BUY
            ? prices.getDisplayAsk() - c.getTickSize() * STOP_TICKS
            : prices.getDisplayBid() + c.getTickSize() * STOP_TICKS;

        double profitPrice = SIDE == Side.BUY
            ? prices.getDisplayAsk() + c.getTickSize() * PROFIT_TICKS
            : prices.getDisplayBid() - c.getTickSize() * PROFIT_TICKS;

        OcoTimedBracketExit descriptor = createStandardDescriptor(
            rootOrder, stopPrice, profitPrice, TIMED_SEC);
        if (descriptor == null) return;

        OrderContingency oc = attachContingency(descriptor, rootOrder, ctrl, log);
        if (oc == null) return;

        // This first check is made before the source fill, so entry and exit are both 0.
        if (!verifyEntryAndExit(oc, AFTER_F1_LIVE, AFTER_F1_ENTRY, AFTER_F1_EXIT,
                AFTER_F1_PLACED + AFTER_F1_STOP, AFTER_F1_UNPLACED, ctrl, log)) return;

        // Fill source order
        rootOrder = fillOrder(rootOrder, SRC_FILL, ctrl, log);
        if (rootOrder == null) return;
        pause();

        if (!verifyEntryAndExit(oc, AFTER_SF_LIVE, AFTER_SF_ENTRY, AFTER_SF_EXIT,
                AFTER_SF_PLACED + AFTER_SF_STOP, AFTER_SF_UNPLACED, ctrl, log)) return;

        // Wait for the profitable and the stop-loss exit orders to be sent
        OrderContingency profitOc = fetchMember(oc, OrderType.PROFITABLE_EXIT, ctrl, log);
        if (profitOc == null) return;
        if (waitForFirstOrder(profitOc, ctrl, log) == null) return;

        OrderContingency stopOc = fetchMember(oc, OrderType.STOP_LOSS_EXIT, ctrl, log);
        if (stopOc == null) return;
        // liveStop is kept because it is the order filled after the save.
        CVSOrder liveStop = waitForFirstOrder(stopOc, ctrl, log);
        if (liveStop == null) return;

        waitSeconds(WAIT_BEFORE_SAVE, ctrl, log);

        // Save OCO
        XmlNode stateBeforeSave = saveContingency(oc, ctrl, log);
        if (stateBeforeSave == null) return;
        pause();

        // Fill stop-loss order
        if (fillOrder(liveStop, FILL1, ctrl, log) == null) return;
        pause();

        // Load OCO on the filled source order
        OrderContingency ocLoaded = loadContingencyForOrder(stateBeforeSave, rootOrder, ctrl, log);
        if (ocLoaded == null) return;

        // The expected exit 2 is the fill made after the save, so the loaded contingency must show
        // the current fills and not only the saved ones.
        if (!verifyEntryAndExit(ocLoaded, AFTER_LOAD_LIVE, AFTER_LOAD_ENTRY, AFTER_LOAD_EXIT,
                AFTER_LOAD_PLACED + AFTER_LOAD_STOP, AFTER_LOAD_UNPLACED, ctrl, log)) return;

        // The pause after the wait runs before the timed-exit checks on the loaded contingency.
        waitSeconds(WAIT_AFTER_LOAD, ctrl, log);
        pause();
        if (!verifyEntryFilled(ocLoaded, TIMED_ENTRY, ctrl, log)) return;
        if (!verifyExitFilled(ocLoaded,  TIMED_EXIT, ctrl, log)) return;
        if (!verifyStatus(ocLoaded, OrderState2.COMPLETE_FILLED, ctrl, log)) return;

        succeed("passed");
    }
}
