/*
 * Drives one scripted order-contingency run against a live contract. A sell limit entry of 20 is
 * placed, partly filled and repriced twice, and then a stop-loss and two-leg split profit exit
 * bracket is attached. After that the entry is alternately repriced and filled, and the
 * contingency's quantities are checked after each change. execute runs the steps in a fixed order
 * and passes each returned order into the next call. Any helper that returns null or false ends
 * the run early, so succeed is reached only when every step and every check has passed.
 */
package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class LmtReplaceFillScenario extends SplitBracketExitScenario {
    public LmtReplaceFillScenario() {
        // The addStep strings are descriptive text only; execute never reads them, so the prices
        // and quantities it acts on and checks come from its own locals below.
        super("LMT - R - attach to replaced partial filled order, then replace order, fill order, replace order, fill order");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Fill: +3");
        addStep("Replace: @ASK + 103 ticks");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 15 unplaced (5 + 10)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 15 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Replace: @ASK + 102 ticks");
        addStep("Verify: Buy 15 unplaced (5 + 10)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 15 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill: +3");
        addStep("Verify: Buy 12 unplaced (4 + 8)");
        addStep("Verify: Buy 3 placed (1 + 2)");
        addStep("Verify: Buy 15 STOP");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Verify: Buy 12 unplaced (4 + 8)");
        addStep("Verify: Buy 3 placed (1 + 2)");
        addStep("Verify: Buy 15 STOP");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill: +2");
        addStep("Verify: Buy 10 unplaced (4 + 6)");
        addStep("Verify: Buy 5 placed (1 + 4)");
        addStep("Verify: Buy 15 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        // Falls back to this contract name when the slot registry holds no primary contract.
        String contractName = "ECL1-";
        Contract slotPrimary = OrderSlotRegistry.getInstance().getPrimary();
        if (slotPrimary != null)
            contractName = slotPrimary.getName();

        Side side = Side.SELL;
        // Both branches give 20, so the entry size does not depend on the side.
        int entryQty = side == Side.BUY ? 20 : 20;
        int fill1_entry = 2;
        int fill2_entry = 3;
        int fill3_entry = 3;
        int fill4_entry = 2;
        // Repricing offsets in ticks from the single snapshot taken at the start: above the ask
        // for a sell, below the bid for a buy. Because every price is measured from that same
        // snapshot, replacing to 103 after 105 moves the order two ticks closer rather than 103
        // further.
        int replace1_ticks = 105;
        int replace2_ticks = 103;
        int replace3_ticks = 102;
        int replace4_ticks = 105;
        int sl_ticks = 120;
        int split1_ticks = 100;
        int split2_ticks = 120;

        // Expected values before any post-attach fill: the 5 contracts filled before attaching (2
        // + 3) leave 15 of the 20 open, and entry-filled starts at 0 for the newly attached
        // contingency.
        int STEP_1_verifyTotalQty = 15;
        int STEP_1_verifyEntryFilledQty = 0;
        int STEP_1_verifyExitFilledQty = 0;
        int STEP_1_verifyPlacedQty = 0;
        int STEP_1_verifyUnplacedQty = 15;
        int STEP_1_verifyStopQty = 15;

        int STEP_2_verifyTotalQty = 15;
        int STEP_2_verifyEntryFilledQty = 0;
        int STEP_2_verifyExitFilledQty = 0;
        int STEP_2_verifyPlacedQty = 0;
        int STEP_2_verifyUnplacedQty = 15;
        int STEP_2_verifyStopQty = 15;

        int STEP_3_verifyTotalQty = 15;
        // After the +3 fill that follows the attach: 3 entry filled, 3 placed, and 15 - 3 = 12
        // still unplaced.
        int STEP_3_verifyEntryFilledQty = 3;
        int STEP_3_verifyExitFilledQty = 0;
        int STEP_3_verifyPlacedQty = 3;
        int STEP_3_verifyUnplacedQty = 12;
        int STEP_3_verifyStopQty = 15;

        int STEP_4_verifyTotalQty = 15;
        int STEP_4_verifyEntryFilledQty = 3;
        int STEP_4_verifyExitFilledQty = 0;
        int STEP_4_verifyPlacedQty = 3;
        int STEP_4_verifyUnplacedQty = 12;
        int STEP_4_verifyStopQty = 15;

        int STEP_5_verifyTotalQty = 15;
        // After the further +2 fill: entry filled 3 + 2 = 5, placed 5, unplaced 15 - 5 = 10; the
        // stop stays sized at 15 in every step.
        int STEP_5_verifyEntryFilledQty = 5;
        int STEP_5_verifyExitFilledQty = 0;
        int STEP_5_verifyPlacedQty = 5;
        int STEP_5_verifyUnplacedQty = 10;
        int STEP_5_verifyStopQty = 15;

        PriceSnapshot snapPrices = null;
        Contract foodGroup = null;

        CVSOrder order1 = null;
        CVSOrder order2 = null;
        CVSOrder order3 = null;
        CVSOrder order4 = null;
        CVSOrder order5 = null;

        OcoSplitBracketExit bracket = null;
        OrderContingency contingency = null;

        // Each helper returns null on failure; returning here ends the run without calling
        // succeed.
        if (loadAccount(controller, log) == null)
            return;

        foodGroup = loadContract(contractName, controller, log);
        if (foodGroup == null)
            return;

        snapPrices = loadRange(side, foodGroup, controller, log);
        if (snapPrices == null)
            return;

        // Entry limit price for a sell is ask plus 100 ticks, e.g. ask 50.00 with tick 0.01 gives
        // 51.00; for a buy it is bid minus 100 ticks.
        order1 = placeOrder(side, entryQty, foodGroup, side == Side.BUY ? snapPrices.getBid() - foodGroup.getTickSize() * 100
                : snapPrices.getAsk() + foodGroup.getTickSize() * 100, controller, log);
        if (order1 == null)
            return;

        // This fill, the replace and the second fill all happen before the bracket exists, so they
        // build the partly filled, replaced order that the bracket is attached to.
        order2 = fillOrder(order1, fill1_entry, controller, log);
        if (order2 == null)
            return;

        order3 = replaceOrderPrice(order2, side == Side.BUY ? snapPrices.getBid()
                - foodGroup.getTickSize() * replace1_ticks : snapPrices.getAsk() + foodGroup.getTickSize() * replace1_ticks, controller,
                log);
        if (order3 == null)
            return;

        order4 = fillOrder(order3, fill2_entry, controller, log);
        if (order4 == null)
            return;

        order5 = replaceOrderPrice(order4, side == Side.BUY ? snapPrices.getBid()
                - foodGroup.getTickSize() * replace2_ticks : snapPrices.getAsk() + foodGroup.getTickSize() * replace2_ticks, controller,
                log);
        if (order5 == null)
            return;

        // For a sell entry the exit buys back: the stop is priced at bid + 120 ticks and the two
        // profit legs at bid - 100 and bid - 120 ticks; for a buy these are mirrored around the
        // ask.
        bracket = createStandardDescriptor(order5,
                side == Side.BUY ? snapPrices.getAsk() - foodGroup.getTickSize() * sl_ticks : snapPrices.getBid()
                        + foodGroup.getTickSize() * sl_ticks,
                side == Side.BUY ? snapPrices.getAsk() + foodGroup.getTickSize() * split1_ticks : snapPrices.getBid()
                        - foodGroup.getTickSize() * split1_ticks, side == Side.BUY ? snapPrices.getAsk()
                        + foodGroup.getTickSize() * split2_ticks : snapPrices.getBid() - foodGroup.getTickSize() * split2_ticks);
        if (bracket == null)
            return;

        // Attaches to order5, the order returned by the last replace, not to order1.
        contingency = attachContingency(bracket, order5, controller, log);
        if (contingency == null)
            return;

        // placed and stop quantities are verified as one sum
        if (!verifyEntryAndExit(contingency, STEP_1_verifyTotalQty, STEP_1_verifyEntryFilledQty,
                STEP_1_verifyExitFilledQty, STEP_1_verifyPlacedQty + STEP_1_verifyStopQty,
                STEP_1_verifyUnplacedQty, controller, log))
            return;

        // Each replace or fill returns the order to use next, so order5 is overwritten and every
        // later call acts on the most recently returned order.
        order5 = replaceOrderPrice(order5, side == Side.BUY ? snapPrices.getBid()
                - foodGroup.getTickSize() * replace3_ticks : snapPrices.getAsk() + foodGroup.getTickSize() * replace3_ticks, controller,
                log);
        if (order5 == null)
            return;

        pause();

        // A price-only replace leaves the quantities alone, so STEP_2 expects exactly what STEP_1
        // did.
        if (!verifyEntryAndExit(contingency, STEP_2_verifyTotalQty, STEP_2_verifyEntryFilledQty,
                STEP_2_verifyExitFilledQty, STEP_2_verifyPlacedQty + STEP_2_verifyStopQty,
                STEP_2_verifyUnplacedQty, controller, log))
            return;

        // First fill after attaching: these 3 contracts count toward the contingency's
        // entry-filled quantity, unlike the 5 filled earlier.
        order5 = fillOrder(order5, fill3_entry, controller, log);
        if (order5 == null)
            return;

        pause();

        if (!verifyEntryAndExit(contingency, STEP_3_verifyTotalQty, STEP_3_verifyEntryFilledQty,
                STEP_3_verifyExitFilledQty, STEP_3_verifyPlacedQty + STEP_3_verifyStopQty,
                STEP_3_verifyUnplacedQty, controller, log))
            return;

        // Another price-only replace; STEP_4 expects the same quantities as STEP_3.
        order5 = replaceOrderPrice(order5, side == Side.BUY ? snapPrices.getBid()
                - foodGroup.getTickSize() * replace4_ticks : snapPrices.getAsk() + foodGroup.getTickSize() * replace4_ticks, controller,
                log);
        if (order5 == null)
            return;

        pause();

        if (!verifyEntryAndExit(contingency, STEP_4_verifyTotalQty, STEP_4_verifyEntryFilledQty,
                STEP_4_verifyExitFilledQty, STEP_4_verifyPlacedQty + STEP_4_verifyStopQty,
                STEP_4_verifyUnplacedQty, controller, log))
            return;

        order5 = fillOrder(order5, fill4_entry, controller, log);
        if (order5 == null)
            return;

        // Two pauses here, where each earlier check was preceded by one.
        pause();
        pause();

        if (!verifyEntryAndExit(contingency, STEP_5_verifyTotalQty, STEP_5_verifyEntryFilledQty,
                STEP_5_verifyExitFilledQty, STEP_5_verifyPlacedQty + STEP_5_verifyStopQty,
                STEP_5_verifyUnplacedQty, controller, log))
            return;

        // Reached only if every helper and every check above succeeded.
        succeed("passed");
    }

}
