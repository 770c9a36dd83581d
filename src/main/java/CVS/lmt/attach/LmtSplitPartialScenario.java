/*
 * Runs a save-and-load scenario for a stop-loss and split profit exit bracket attached to a sell
 * limit entry of 5. After the entry fills in full, the stop order and both split orders are
 * located and the contingency is saved to XML. The first split is then resized, partly filled and
 * resized again, and the saved state is loaded against the filled entry order. The loaded
 * contingency is checked against the expected quantities. A null or false result from any helper
 * ends the run early, and succeed is reached only after the final check passes.
 */
package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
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

public class LmtSplitPartialScenario extends SplitBracketExitScenario {
    public LmtSplitPartialScenario() {
        super(
                "LMT - T - attach to order, save, cxlr split qty, partial fill split, cxlr split qty, load");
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
        addStep("           with: Buy 6 @BID + 100");
        addStep("Partial fill split 1: +2");
        addStep("Replace split 1: Buy 4 @BID + 100");
        addStep("           with: Buy 2 @BID + 100");
        addStep("Load");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 4 placed");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log) {
        String contractName = "ECL1-";
        Contract slotPrimary = OrderSlotRegistry.getInstance().getPrimary();
        if (slotPrimary != null)
            contractName = slotPrimary.getName();

        Side side = Side.SELL;
        // Both branches give 5, so the entry size is the same for either side.
        int entryQty = side == Side.BUY ? 5 : 5;
        // Sizes 3 and 2 serve only to tell the placed split orders apart; split1aQty is the first
        // resize target for split 1, and split2aQty is the second resize of that same order.
        int split1Qty = 3;
        int split2Qty = 2;
        int split1aQty = 6;
        int split2aQty = 2;

        int split1StartTicks = 100;
        int split2StartTicks = 120;
        int slStartTicks = 120;

        int fillSplit1Qty = 2;

        // Before the entry fills, all 5 exit contracts are unplaced and the stop covers 5, so the
        // check receives placed + stop = 0 + 5 = 5.
        int STEP_E1_verifyTotalQty = 5;
        int STEP_E1_verifyEntryFilledQty = 0;
        int STEP_E1_verifyExitFilledQty = 0;
        int STEP_E1_verifyPlacedQty = 0;
        int STEP_E1_verifyStopQty = 5;
        int STEP_E1_verifyUnplacedQty = 5;

        // After the full fill: placed + stop = 5 + 5 = 10, with nothing left unplaced.
        int STEP_E2_verifyTotalQty = 5;
        int STEP_E2_verifyEntryFilledQty = 5;
        int STEP_E2_verifyExitFilledQty = 0;
        int STEP_E2_verifyPlacedQty = 5;
        int STEP_E2_verifyStopQty = 5;
        int STEP_E2_verifyUnplacedQty = 0;

        // Expected after loading: 2 exit contracts filled by the split fill, placed + stop = 4 + 3
        // = 7, and entry still 5.
        int STEP_R_verifyTotalQty = 5;
        int STEP_R_verifyEntryFilledQty = 5;
        int STEP_R_verifyExitFilledQty = 2;
        int STEP_R_verifyPlacedQty = 4;
        int STEP_R_verifyStopQty = 3;
        int STEP_R_verifyUnplacedQty = 0;

        PriceSnapshot snapPrices = null;
        Contract foodGroup = null;

        CVSOrder order1 = null;
        CVSOrder order2 = null;

        CVSOrder stopOrder1 = null;
        CVSOrder splitOrder1 = null;
        CVSOrder splitOrder2 = null;
        CVSOrder splitOrder1a = null;
        CVSOrder splitOrder2a = null;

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
        // ticks; for a buy each is mirrored around the ask.
        bracket = createStandardDescriptor(order1,
                side == Side.BUY ? snapPrices.getAsk() - foodGroup.getTickSize() * slStartTicks : snapPrices.getBid() + foodGroup.getTickSize()
                        * slStartTicks, side == Side.BUY ? snapPrices.getAsk() + foodGroup.getTickSize() * split1StartTicks
                        : snapPrices.getBid() - foodGroup.getTickSize() * split1StartTicks, side == Side.BUY
                        ? snapPrices.getAsk() + foodGroup.getTickSize() * split2StartTicks : snapPrices.getBid()
                        - foodGroup.getTickSize() * split2StartTicks);
        if (bracket == null)
            return;

        pause();

        // Attached while order1 is still unfilled, so the first check sees every exit contract
        // unplaced.
        contingency = attachContingency(bracket, order1, controller, log);
        if (contingency == null)
            return;

        pause();

        // placed and stop quantities are verified as one sum
        if (!verifyEntryAndExit(contingency, STEP_E1_verifyTotalQty, STEP_E1_verifyEntryFilledQty,
                STEP_E1_verifyExitFilledQty, STEP_E1_verifyPlacedQty + STEP_E1_verifyStopQty,
                STEP_E1_verifyUnplacedQty, controller, log))
            return;

        // Fills the whole entry quantity, after which STEP_E2 expects all 5 exit contracts placed.
        order2 = fillOrder(order1, entryQty, controller, log);
        if (order2 == null)
            return;

        pause();

        if (!verifyEntryAndExit(contingency, STEP_E2_verifyTotalQty, STEP_E2_verifyEntryFilledQty,
                STEP_E2_verifyExitFilledQty, STEP_E2_verifyPlacedQty + STEP_E2_verifyStopQty,
                STEP_E2_verifyUnplacedQty, controller, log))
            return;

        // Looks up the stop-loss member and then waits for its order, so the run stops here if no
        // stop order appears.
        OrderContingency stopContingency = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, log);
        if (stopContingency == null)
            return;

        stopOrder1 = waitForFirstOrder(stopContingency, controller, log);
        if (stopOrder1 == null)
            return;

        OrderContingency exitContingency = fetchMember(contingency, OrderType.SPLIT_PROFITABLE_EXIT,
                controller, log);
        if (exitContingency == null)
            return;

        // The returned list is read by index below, so it must hold at least two orders.
        splits = waitForPlacedOrders(exitContingency, controller, log);
        if (splits == null)
            return;

        splitOrder1 = (CVSOrder) splits.first();
        splitOrder2 = (CVSOrder) splits.get(1);
        if (splitOrder1 != null && splitOrder2 != null) {
            // Quantities [2, 3] become split 1 = 3 and split 2 = 2, so splitOrder1 is the 3-lot
            // leg before it is resized.
            if (splitOrder1.getTotalQty() == split2Qty && splitOrder2.getTotalQty() == split1Qty) {
                // split legs may come back in reverse order
                splitOrder1 = (CVSOrder) splits.get(1);
                splitOrder2 = (CVSOrder) splits.first();
            }

            // The list is released on this path and in the else branch, once both orders have been
            // taken from it.
            splits.release();

            // SAVE
            savedState = saveContingency(contingency, controller, log);
            // The state was saved before any split change, so what is loaded later predates the
            // resize and fill below.
            if (savedState == null)
                return;

            pause();

            // Resizes split 1 from 3 to 6; later steps act on the returned order, not on
            // splitOrder1.
            splitOrder1a = replaceOrderQty(splitOrder1, split1aQty, controller, log); // Change split qty
            if (splitOrder1a == null)
                return;

            pause();

            // Partial fill of 2 on the resized split, the source of STEP_R's exit-filled value of
            // 2.
            splitOrder1a = fillOrder(splitOrder1a, fillSplit1Qty, controller, log);
            if (splitOrder1a == null)
                return;

            pause();

            // The second resize acts on splitOrder1a, the order returned by the fill, and brings
            // split 1 to 2; splitOrder2 is never changed.
            splitOrder2a = replaceOrderQty(splitOrder1a, split2aQty, controller, log); // Change split qty
            if (splitOrder2a == null)
                return;

            pause();

            // Loads the earlier XML against order2, the filled entry order, and yields a new
            // contingency that the check below reads instead of the original.
            loadedContingency = loadContingency(savedState, order2, controller, log);
            if (loadedContingency == null)
                return;

            if (!verifyEntryAndExit(loadedContingency, STEP_R_verifyTotalQty, STEP_R_verifyEntryFilledQty,
                    STEP_R_verifyExitFilledQty, STEP_R_verifyPlacedQty + STEP_R_verifyStopQty,
                    STEP_R_verifyUnplacedQty, controller, log))
                return;

            succeed("passed");
        } else {
            // When either split order is null, the list is released and the run ends without
            // succeed.
            splits.release();
        }
    }

}
