/*
 * Runs one order-contingency check against a simulated market. It sells 20 at a limit, fills 2,
 * moves the limit price, attaches a trailing-stop-or-split-profit exit, then fills the entry,
 * moves the market, fills the trailing stop and fills the entry once more. After each event it
 * compares the contingency's counts with expected constants. All work runs top to bottom in
 * execute, and each base-class helper result is checked, so the first null or false result ends
 * the run. In this case the last entry fill takes entry fills to 12, past the 10 filled on the
 * stop, so 2 exit contracts are expected to be placed.
 */
package CVS.order.scenarios;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

public class LmtReplacedFillTrailingStopFilledScenario extends OcoExitDescriptorBase {

    public LmtReplacedFillTrailingStopFilledScenario() {
        // execute takes its quantities and tick offsets from its own local constants, not from
        // these step texts, so a change to the scenario must be made in both places.
        super("LMT - H - attach to replaced partial filled order, then fill order, then move market, fill trailing stop > placed, fill order > filled exit");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
        addStep("Verify: Buy 18 unplaced (6 + 12)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +5");
        addStep("Verify: Buy 13 unplaced (5 + 8)");
        addStep("Verify: Buy 5 placed (1 + 4)");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -5 ticks");
        addStep("Move market closer: +5 ticks");
        addStep("Fill Trailing Stop: +10");
        addStep("Verify: Buy 8 unplaced (3 + 5)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 10 STOP filled");
        addStep("Fill Order: +7");
        addStep("Verify: Buy 6 unplaced (2 + 4)");
        addStep("Verify: Buy 2 placed (1 + 1)");
        addStep("Verify: Buy 8 STOP");
        addStep("Verify: Entry 12 filled");
        addStep("Verify: Exit 10 STOP filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This default name is used only when the registry reports no primary contract.
        String contractName = "ECL1-";
        {
            Contract primary = OrderSlotRegistry.getInstance().getPrimary();
            if (primary != null) contractName = primary.getName();
        }

        // Every price formula below branches on this side: for SELL, entry prices are built from
        // the ask, and stop and profit prices from the bid.
        final Side orderSide = Side.SELL;
        final int openingQty = 20;
        final int firstFillQty = 2;
        final int secondFillQty = 5;
        final int thirdFillQty = 7;
        final int trailingPartialFillQty = 10;
        // Offsets are counts of ticks, turned into prices by multiplying by
        // contract.getTickSize().
        final int openingOffset = 100;
        final int replacePriceTicks = 105;
        final int trailingStopTicks = 170;
        final int execBelowTicks = 150;
        final int execBeyondTicks = 170;

        // Expected state after attach: total, entry filled, exit filled, placed, unplaced, stop
        final int step1Total = 18;
        // The total of 18 is the 20 opening quantity minus the 2 filled before attachment. Entry
        // filled is 0 because the expected counts include only fills made after the attach.
        final int step1EntryFilled = 0;
        final int step1ExitFilled = 0;
        final int step1Placed = 0;
        final int step1Unplaced = 18;
        final int step1Stop = 18;

        // Expected state after the second entry fill
        final int step2Total = 18;
        // Entry filled 5 is the second fill. Placed 5 matches it, unplaced 13 is 18 − 5, and the
        // stop still covers all 18.
        final int step2EntryFilled = 5;
        final int step2ExitFilled = 0;
        final int step2Placed = 5;
        final int step2Unplaced = 13;
        final int step2Stop = 18;

        // Expected state after the trailing stop fill
        final int step3Total = 18;
        // The 10 filled on the trailing stop reduces unplaced and stop to 8 (18 − 10). Placed
        // drops to 0 because only 5 entry contracts are filled, fewer than the 10 already exited.
        final int step3EntryFilled = 5;
        final int step3ExitFilled = 10;
        final int step3Placed = 0;
        final int step3Unplaced = 8;
        final int step3Stop = 8;

        // Expected state after the third entry fill
        final int step4Total = 18;
        // Entry filled 12 is 5 + 7. Placed 2 is 12 entry filled minus 10 exited, unplaced 6 is the
        // remaining 8 − 2, and the stop stays at 8.
        final int step4EntryFilled = 12;
        final int step4ExitFilled = 10;
        final int step4Placed = 2;
        final int step4Unplaced = 6;
        final int step4Stop = 8;

        // ==================== Phase 1: Load account ====================
        if (loadAccount(controller, logger) == null) return;

        // ==================== Phase 2: Load Instrument ====================
        Contract contract = loadContract(contractName, controller, logger);
        // Each load helper returns null on failure, and returning here skips every later phase,
        // including the final cancel.
        if (contract == null) return;

        // ==================== Phase 3: Get PricesController ====================
        PricesController prices = loadPricesController(orderSide, contract, controller, logger);
        if (prices == null) return;
        prices.sendPending();

        // ==================== Phase 4: Place Entry Order ====================
        PriceSnapshot last = prices.createSnapshot();
        // This one snapshot feeds every price computed below, including the replace and exit
        // prices taken after the order is placed and filled. All offsets are therefore measured
        // from the same quotes.
        if (last == null) return;

        // Worked example for SELL: with ask 50.00 and tick 0.01, the entry is 50.00 + 0.01 × 100 =
        // 51.00.
        double entryPrice = (orderSide == Side.BUY)
                ? last.getDisplayBid() - contract.getTickSize() * openingOffset
                : last.getDisplayAsk() + contract.getTickSize() * openingOffset;

        CVSOrder entryOrder = placeOrder(orderSide, openingQty, contract, entryPrice, controller, logger);
        if (entryOrder == null) return;

        // These 2 contracts fill before any contingency exists, which is why the attached exit
        // covers 18 and not 20.
        entryOrder = fillOrder(entryOrder, firstFillQty, controller, logger);
        if (entryOrder == null) return;

        // ==================== Replace Order Price + create descriptor ====================
        double replacedPrice = (orderSide == Side.BUY)
                ? last.getDisplayBid() - contract.getTickSize() * replacePriceTicks
                : last.getDisplayAsk() + contract.getTickSize() * replacePriceTicks;

        // The helper returns the order reference to use from here on. Later fills and the attach
        // go through this reassigned variable.
        entryOrder = replaceOrderPrice(entryOrder, replacedPrice, controller, logger);
        if (entryOrder == null) return;

        // For SELL the stop sits above the bid and both profit exits sit below it. Example with
        // bid 49.99 and tick 0.01: stop 51.69, tight exit 48.49, wide exit 48.29.
        double ocoStopPrice = (orderSide == Side.BUY)
                ? last.getDisplayAsk() - contract.getTickSize() * trailingStopTicks
                : last.getDisplayBid() + contract.getTickSize() * trailingStopTicks;
        double profitExitPriceTight = (orderSide == Side.BUY)
                ? last.getDisplayAsk() + contract.getTickSize() * execBelowTicks
                : last.getDisplayBid() - contract.getTickSize() * execBelowTicks;
        double profitExitPriceWide = (orderSide == Side.BUY)
                ? last.getDisplayAsk() + contract.getTickSize() * execBeyondTicks
                : last.getDisplayBid() - contract.getTickSize() * execBeyondTicks;

        // The last trade price from the same snapshot is passed alongside the three exit prices.
        OcoTrailingStopOrSplitExit descriptor = createStandardDescriptor(
                entryOrder, ocoStopPrice, profitExitPriceTight, profitExitPriceWide, last.getLast());
        if (descriptor == null) return;

        // ==================== Attach Contingency ====================
        OrderContingency rootContingent = attachContingency(descriptor, entryOrder, controller, logger);
        if (rootContingent == null) return;

        // Verify initial position (placed and stop are checked as one sum)
        if (!verifyEntryAndExit(rootContingent, step1Total, step1EntryFilled, step1ExitFilled,
                step1Placed + step1Stop, step1Unplaced, controller, logger)) return;

        // ========================= First Open/Fill ==============================
        entryOrder = fillOrder(entryOrder, secondFillQty, controller, logger);
        if (entryOrder == null) return;

        // The pause gives the contingency time to react to the fill before its counts are checked.
        pause();

        // Verify the position needed
        if (!verifyEntryAndExit(rootContingent, step2Total, step2EntryFilled, step2ExitFilled,
                step2Placed + step2Stop, step2Unplaced, controller, logger)) return;

        pause();

        // Move market away: -5 ticks, then closer: +5 ticks
        logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // The market moves down 1 tick per pass, five times, with two pauses after each move so
        // the exit orders can react before the next one.
        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(-1);
            pause();
            pause();
            logger.log("Market moved away 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        // The market then moves back up 1 tick per pass, five times, giving the −5 then +5 ticks
        // named in the step list.
        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(1);
            pause();
            pause();
            logger.log("Market moved closer 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
        pause();
        pause();

        // ==================== Get Trailing Stop Contingency and Order ====================
        OrderContingency trailingStopContingent = fetchMember(rootContingent,
                OrderType.TRAILING_STOP_EXIT, controller, logger);
        // This is the member contingency of trailing-stop type under the root. A null result ends
        // the run.
        if (trailingStopContingent == null) return;

        // This order is the one filled next. It must be obtained after the market moves, since it
        // is taken from the contingency only at this point.
        CVSOrder trailingStopOrderForFill = waitForFirstOrder(trailingStopContingent, controller, logger);
        if (trailingStopOrderForFill == null) return;

        // Fill trailing stop order with 10
        trailingStopOrderForFill = fillOrder(trailingStopOrderForFill, trailingPartialFillQty, controller, logger);
        // The 10 filled here exceed the 5 entry contracts filled so far, which is what drives
        // placed to 0 in the next check.
        if (trailingStopOrderForFill == null) return;

        pause();

        if (!verifyEntryAndExit(rootContingent, step3Total, step3EntryFilled, step3ExitFilled,
                step3Placed + step3Stop, step3Unplaced, controller, logger)) return;

        // ==================== Fill entry order again ====================
        entryOrder = fillOrder(entryOrder, thirdFillQty, controller, logger);
        // The entry is filled through the reference returned by the earlier fill, not the one
        // returned by replace.
        if (entryOrder == null) return;

        pause();

        if (!verifyEntryAndExit(rootContingent, step4Total, step4EntryFilled, step4ExitFilled,
                step4Placed + step4Stop, step4Unplaced, controller, logger)) return;

        // PASSED
        succeed("passed");

        // ==================== Cancel all ====================
        prices.cancelAll();
        // This cleanup is reached only when every check has passed, because each failure returns
        // earlier.
        pause();
        pause();
    }
}
