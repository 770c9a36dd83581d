/*
 * Runs a save-and-load scenario for a stop-loss and split profit exit bracket on a fully filled
 * sell entry of 5. The bracket is saved, and then every exit order is changed outside the saved
 * state before loading. Both split orders and the stop are first resized and then repriced, the
 * splits are filled in full, and the saved XML is loaded against the filled entry. The loaded
 * contingency must show the split fills and be in the COMPLETE_FILLED state. A null or false
 * result from any helper ends the run before succeed.
 */
package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.xml.XmlNode;

public class LmtSplitSaveScenario extends SplitBracketExitScenario {
    public LmtSplitSaveScenario() {
        super(
                "LMT - S - attach to order, save, replace the stop and split's qty and price, then fill splits, load");
        addStep("Order: Sell 5 @ASK + 100 ticks");
        addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 5 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill order: +5");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 5 placed (3 + 2)");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Save");
        addStep("Replace split 1: Buy 3 @BID + 100");
        addStep("           with: Buy 2 @BID + 100");
        addStep("Replace split 2: Buy 2 @ASK + 120");
        addStep("           with: Buy 1 @ASK + 120");
        addStep("Replace: Buy 5 @ASK + 120 STOP");
        addStep("   with: Buy 3 @ASK + 120 STOP");
        addStep("Replace split 1: Buy 2 @BID + 100");
        addStep("           with: Buy 2 @BID + 95");
        addStep("Replace split 2: Buy 1 @BID + 120");
        addStep("           with: Buy 1 @BID + 115");
        addStep("Replace: Buy 3 @ASK + 120 STOP");
        addStep("   with: Buy 3 @ASK + 115 STOP");
        addStep("Fill split 1: +2");
        addStep("Fill split 2: +1");
        addStep("Load");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 0 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 5 filled");
        addStep("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        String contractName = "ECL1-";
        Contract slotPrimary = OrderSlotRegistry.getInstance().getPrimary();
        if (slotPrimary != null)
            contractName = slotPrimary.getName();

        Side side = Side.SELL;
        // Both branches give 5.
        int entryQty = side == Side.BUY ? 5 : 5;
        int split1Qty = 3;
        int split2Qty = 2;
        // Resize targets: split 1 from 3 to 2, split 2 from 2 to 1, and the stop from 5 to 3. The
        // splits then total 2 + 1 = 3, matching the stop's new size.
        int split1aQty = 2;
        int split2aQty = 1;
        int slQty = 3;

        int split1StartTicks = 100;
        int split2StartTicks = 120;
        int slStartTicks = 120;
        // Repricing targets, each 5 ticks nearer the snapshot than its start price: for a sell,
        // the splits move from 100 and 120 to 95 and 115 ticks below the bid, and the stop moves
        // from 120 to 115 ticks above it.
        int split1ModTicks = 95;
        int split2ModTicks = 115;
        int slModTicks = 115;

        // Each fill equals its split's resized quantity, so both split orders are filled
        // completely.
        int fillSplit1Qty = 2;
        int fillSplit2Qty = 1;

        // Pre-fill expectations: all 5 exit contracts unplaced, with the check receiving placed +
        // stop = 0 + 5.
        int STEP_E1_verifyTotalQty = 5;
        int STEP_E1_verifyEntryFilledQty = 0;
        int STEP_E1_verifyExitFilledQty = 0;
        int STEP_E1_verifyPlacedQty = 0;
        int STEP_E1_verifyStopQty = 5;
        int STEP_E1_verifyUnplacedQty = 5;

        int STEP_E2_verifyTotalQty = 5;
        int STEP_E2_verifyEntryFilledQty = 5;
        int STEP_E2_verifyExitFilledQty = 0;
        int STEP_E2_verifyPlacedQty = 5;
        int STEP_E2_verifyStopQty = 5;
        int STEP_E2_verifyUnplacedQty = 0;

        // After loading, exit filled is 2 + 1 = 3 from the two split fills, placed + stop is 0 +
        // 0, and nothing is unplaced.
        int STEP_R_verifyTotalQty = 5;
        int STEP_R_verifyEntryFilledQty = 5;
        int STEP_R_verifyExitFilledQty = 3;
        int STEP_R_verifyPlacedQty = 0;
        int STEP_R_verifyStopQty = 0;
        int STEP_R_verifyUnplacedQty = 0;

        PriceSnapshot snapPrices = null;
        Contract foodGroup = null;

        CVSOrder order1 = null;
        CVSOrder order2 = null;

        CVSOrder stopOrder = null;
        CVSOrder splitOrder1 = null;
        CVSOrder splitOrder2 = null;
        CVSOrder splitOrder1a = null;
        CVSOrder splitOrder2a = null;
        CVSOrder stopOrderR = null;

        OcoSplitBracketExit bracket = null;
        OrderContingency contingency = null;
        OrderContingency loadedContingency = null;
        XmlNode savedState = null;
        ObjectList splits = null;

        if (loadAccount(controller, log) == null)
            return;

        foodGroup = loadContract(contractName, controller, log);
        if (foodGroup == null)
            return;

        snapPrices = loadRange(side, foodGroup, controller, log);
        if (snapPrices == null)
            return;

        order1 = placeOrder(side, entryQty, foodGroup, side == Side.BUY ? snapPrices.getBid()
                - foodGroup.getTickSize() * 100 : snapPrices.getAsk() + foodGroup.getTickSize() * 100, controller, log);
        if (order1 == null)
            return;

        // Sell-side prices: the stop at bid + 120 ticks and the splits at bid - 100 and bid - 120
        // ticks.
        bracket = createStandardDescriptor(order1,
                side == Side.BUY ? snapPrices.getAsk() - foodGroup.getTickSize() * slStartTicks : snapPrices.getBid() + foodGroup.getTickSize()
                        * slStartTicks, side == Side.BUY ? snapPrices.getAsk() + foodGroup.getTickSize() * split1StartTicks
                        : snapPrices.getBid() - foodGroup.getTickSize() * split1StartTicks, side == Side.BUY
                        ? snapPrices.getAsk() + foodGroup.getTickSize() * split2StartTicks : snapPrices.getBid()
                        - foodGroup.getTickSize() * split2StartTicks);
        if (bracket == null)
            return;

        pause();

        // Attached before the entry fills, so the first check finds every exit contract unplaced.
        contingency = attachContingency(bracket, order1, controller, log);
        if (contingency == null)
            return;

        pause();

        // placed and stop quantities are verified as one sum
        if (!verifyEntryAndExit(contingency, STEP_E1_verifyTotalQty, STEP_E1_verifyEntryFilledQty,
                STEP_E1_verifyExitFilledQty, STEP_E1_verifyPlacedQty + STEP_E1_verifyStopQty,
                STEP_E1_verifyUnplacedQty, controller, log))
            return;

        // Full fill of the entry, after which STEP_E2 expects 5 exit contracts placed and a stop
        // of 5.
        order2 = fillOrder(order1, entryQty, controller, log);
        if (order2 == null)
            return;

        pause();

        if (!verifyEntryAndExit(contingency, STEP_E2_verifyTotalQty, STEP_E2_verifyEntryFilledQty,
                STEP_E2_verifyExitFilledQty, STEP_E2_verifyPlacedQty + STEP_E2_verifyStopQty,
                STEP_E2_verifyUnplacedQty, controller, log))
            return;

        OrderContingency stopContingency = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, log);
        if (stopContingency == null)
            return;

        // The stop order is kept so that its quantity and price can be replaced later.
        stopOrder = waitForFirstOrder(stopContingency, controller, log);
        if (stopOrder == null)
            return;

        OrderContingency exitContingency = fetchMember(contingency, OrderType.SPLIT_PROFITABLE_EXIT,
                controller, log);
        if (exitContingency == null)
            return;

        splits = waitForPlacedOrders(exitContingency, controller, log);
        if (splits == null)
            return;

        splitOrder1 = (CVSOrder) splits.first();
        splitOrder2 = (CVSOrder) splits.get(1);
        // Swapping covers both orders [3, 2] and [2, 3], so splitOrder1 is the 3-lot leg before it
        // is resized.
        if (splitOrder1.getTotalQty() == split2Qty && splitOrder2.getTotalQty() == split1Qty) {
            // split legs may come back in reverse order
            splitOrder1 = (CVSOrder) splits.get(1);
            splitOrder2 = (CVSOrder) splits.first();
        }

        // Released once both orders are taken; later steps use only the order references.
        splits.release();

        // Saved before any change, so none of the resizes, repricings or fills below are in the
        // saved XML.
        savedState = saveContingency(contingency, controller, log);
        if (savedState == null)
            return;

        pause();

        // All quantity replaces come first, each followed by a pause; each price replace below
        // starts from the order returned by its quantity replace.
        splitOrder1a = replaceOrderQty(splitOrder1, split1aQty, controller, log); // Change split qty
        if (splitOrder1a == null)
            return;

        pause();

        splitOrder2a = replaceOrderQty(splitOrder2, split2aQty, controller, log); // Change split qty
        if (splitOrder2a == null)
            return;

        pause();

        stopOrderR = replaceOrderQty(stopOrder, slQty, controller, log); // Change to stop qty
        if (stopOrderR == null)
            return;

        pause();

        // Split 1 is repriced to bid - 95 ticks, e.g. bid 50.00 with tick 0.01 gives 49.05.
        splitOrder1a = replaceOrderPrice(splitOrder1a, side == Side.BUY ? snapPrices.getAsk()
                + foodGroup.getTickSize() * split1ModTicks : snapPrices.getBid() - foodGroup.getTickSize()
                * split1ModTicks, controller, log);
        if (splitOrder1a == null)
            return;

        pause();

        splitOrder2a = replaceOrderPrice(splitOrder2a, side == Side.BUY ? snapPrices.getAsk()
                + foodGroup.getTickSize() * split2ModTicks : snapPrices.getBid() - foodGroup.getTickSize()
                * split2ModTicks, controller, log);
        if (splitOrder2a == null)
            return;

        pause();

        // The stop moves from bid + 120 to bid + 115 ticks for a sell; for a buy it is ask - 115
        // ticks.
        stopOrderR = replaceOrderPrice(stopOrderR, side == Side.BUY ? snapPrices.getAsk()
                - foodGroup.getTickSize() * slModTicks : snapPrices.getBid() + foodGroup.getTickSize() * slModTicks,
                controller, log);
        if (stopOrderR == null)
            return;

        pause();

        // Fills split 1 with 2, its full resized size; split 2 is filled with 1 next.
        splitOrder1a = fillOrder(splitOrder1a, fillSplit1Qty, controller, log);
        if (splitOrder1a == null)
            return;

        pause();

        splitOrder2a = fillOrder(splitOrder2a, fillSplit2Qty, controller, log);
        if (splitOrder2a == null)
            return;

        pause();

        // Loads the pre-change XML against order2, the filled entry; the checks below read this
        // newly loaded contingency, not the original.
        loadedContingency = loadContingency(savedState, order2, controller, log);
        if (loadedContingency == null)
            return;

        if (!verifyEntryAndExit(loadedContingency, STEP_R_verifyTotalQty, STEP_R_verifyEntryFilledQty,
                STEP_R_verifyExitFilledQty, STEP_R_verifyPlacedQty + STEP_R_verifyStopQty,
                STEP_R_verifyUnplacedQty, controller, log))
            return;

        // Beyond the quantities, the loaded contingency's state must be COMPLETE_FILLED.
        if (!verifyStatus(loadedContingency, OrderState2.COMPLETE_FILLED, controller, log))
            return;

        succeed("passed");
    }

}
