/*
 * Runs one order-contingency check covering save and load. It sells 20 at a limit, fills 2, moves
 * the limit price and attaches a trailing-stop-or-split-profit exit. It then fills 3 more, moves
 * the market down and back, and saves the contingency to an XML node. It then fills 1 more on the
 * entry, 1 on each of the two placed split-exit orders and 10 on the trailing stop. Finally it
 * loads the saved node against the entry order and checks that the loaded contingency shows the
 * counts reached after all those fills, not those at save time.
 */
package CVS.order.scenarios;

import CVS.collections.ObjectList;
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
import CVS.xml.XmlNode;

public class LmtReplacedSaveLoadScenario extends OcoExitDescriptorBase {

    public LmtReplacedSaveLoadScenario() {
        // The step texts describe the run. execute uses its own constants, which must match them
        // whenever either is changed.
        super("LMT - I - attach to replaced partial filled order, then fill order, then move market, save, fill order, fill placed, fill trailing stop, load");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
        addStep("Verify: Buy 18 unplaced (6 + 12)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Fill Order: +3");
        addStep("Verify: Buy 15 unplaced (5 + 10)");
        addStep("Verify: Buy 3 placed (1 + 2)");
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
        addStep("Verify: Buy 6 unplaced (2 + 4)");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 6 STOP");
        addStep("Verify: Entry 4 filled");
        addStep("Verify: Exit 10 STOP filled, (1 + 1) filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // Fallback contract name, used only when the registry has no primary contract.
        String contractName = "ECL1-";
        {
            Contract primary = OrderSlotRegistry.getInstance().getPrimary();
            if (primary != null) contractName = primary.getName();
        }

        final Side orderSide = Side.SELL;
        final int openingQty = 20;
        final int firstFillQty = 2;
        // With this fill of 3, the check after it expects 3 placed, which is what makes the two
        // split-exit orders available to fetch later.
        final int secondFillQty = 3;
        final int fillAfterSave = 1;
        // Each of the two placed split orders fills 1, giving 2 exit contracts on top of the 10 on
        // the trailing stop.
        final int placedFillQty1 = 1;
        final int placedFillQty2 = 1;
        final int trailingFillQty = 10;
        final int openingOffset = 100;
        final int replacePriceTicks = 105;
        final int trailingStopTicks = 170;
        final int execBelowTicks = 150;
        final int execBeyondTicks = 170;

        // Expected state after attach: total, entry filled, exit filled, placed, unplaced, stop
        final int step1Total = 18;
        // The total is 18, the 20 opening quantity minus the 2 filled before attachment, and the
        // first check counts no fills.
        final int step1EntryFilled = 0;
        final int step1ExitFilled = 0;
        final int step1Placed = 0;
        final int step1Unplaced = 18;
        final int step1Stop = 18;

        // Expected state after entry fill +3
        final int step2Total = 18;
        // After +3: entry 3, placed 3, unplaced 15 (18 − 3), stop 18.
        final int step2EntryFilled = 3;
        final int step2ExitFilled = 0;
        final int step2Placed = 3;
        final int step2Unplaced = 15;
        final int step2Stop = 18;

        // Expected state of the loaded contingency
        final int step3Total = 18;
        // Expected counts of the loaded contingency. Entry 4 is 3 + 1, and exit 12 is 10 on the
        // stop plus 1 + 1 on the splits. Unplaced and stop are 6 (18 − 12), and placed is 0
        // because 4 entry contracts filled are below 12 exited.
        final int step3EntryFilled = 4;
        final int step3ExitFilled = 12;
        final int step3Placed = 0;
        final int step3Unplaced = 6;
        final int step3Stop = 6;

        // ==================== Phase 1: Load account ====================
        if (loadAccount(controller, logger) == null) return;

        // ==================== Phase 2: Load Instrument ====================
        Contract contract = loadContract(contractName, controller, logger);
        // A null contract ends the run before any order is placed.
        if (contract == null) return;

        // ==================== Phase 3: Get PricesController ====================
        PricesController prices = loadPricesController(orderSide, contract, controller, logger);
        if (prices == null) return;
        prices.sendPending();

        // ==================== Phase 4: Place Entry Order ====================
        PriceSnapshot last = prices.createSnapshot();
        // All prices below, including those computed after the fill and the replace, come from
        // this one snapshot.
        if (last == null) return;

        // Worked example for SELL: with ask 50.00 and tick 0.01, the entry is 51.00 and the
        // replace price is 51.05.
        double entryPrice = (orderSide == Side.BUY)
                ? last.getDisplayBid() - contract.getTickSize() * openingOffset
                : last.getDisplayAsk() + contract.getTickSize() * openingOffset;

        CVSOrder entryOrder = placeOrder(orderSide, openingQty, contract, entryPrice, controller, logger);
        if (entryOrder == null) return;

        // These 2 fill before attachment, leaving 18 for the exit contingency.
        entryOrder = fillOrder(entryOrder, firstFillQty, controller, logger);
        if (entryOrder == null) return;

        // ==================== Replace Order Price + create descriptor ====================
        double replacedPrice = (orderSide == Side.BUY)
                ? last.getDisplayBid() - contract.getTickSize() * replacePriceTicks
                : last.getDisplayAsk() + contract.getTickSize() * replacePriceTicks;

        // From here the entry is referred to through the reference returned by the replace.
        entryOrder = replaceOrderPrice(entryOrder, replacedPrice, controller, logger);
        if (entryOrder == null) return;

        // With bid 49.99 and tick 0.01 for SELL: the stop is 51.69, the tight exit 48.49 and the
        // wide exit 48.29.
        double ocoStopPrice = (orderSide == Side.BUY)
                ? last.getDisplayAsk() - contract.getTickSize() * trailingStopTicks
                : last.getDisplayBid() + contract.getTickSize() * trailingStopTicks;
        double profitExitPriceTight = (orderSide == Side.BUY)
                ? last.getDisplayAsk() + contract.getTickSize() * execBelowTicks
                : last.getDisplayBid() - contract.getTickSize() * execBelowTicks;
        double profitExitPriceWide = (orderSide == Side.BUY)
                ? last.getDisplayAsk() + contract.getTickSize() * execBeyondTicks
                : last.getDisplayBid() - contract.getTickSize() * execBeyondTicks;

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

        // The pause lets the contingency react to the fill before it is checked.
        pause();

        // Verify the position needed
        if (!verifyEntryAndExit(rootContingent, step2Total, step2EntryFilled, step2ExitFilled,
                step2Placed + step2Stop, step2Unplaced, controller, logger)) return;

        pause();

        // Move market away: -5 ticks, then closer: +5 ticks
        logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // Five 1-tick moves down, with two pauses after each.
        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(-1);
            pause();
            pause();
            logger.log("Market moved away 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        // Five 1-tick moves back up, matching the −5 then +5 ticks in the step list.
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

        // Take the two placed split exit orders
        OrderContingency split1Contingent = fetchMember(rootContingent,
                OrderType.SPLIT_PROFITABLE_EXIT, controller, logger);
        // This fetches the split-profit member of the root. Its placed orders are read next.
        if (split1Contingent == null) return;

        // A null result means the placed orders were not obtained, and the run ends.
        ObjectList split1Placed = waitForPlacedOrders(split1Contingent, controller, logger);
        if (split1Placed == null) return;
        // The first and last entries are held as the two split orders to fill. Both references are
        // taken before release() is called on the list.
        CVSOrder split1PlacedOrder1 = (CVSOrder) split1Placed.first();
        CVSOrder split1PlacedOrder2 = (CVSOrder) split1Placed.last();
        split1Placed.release();

        // ==================== Get Trailing Stop Contingency and Order ====================
        OrderContingency trailingStopContingent = fetchMember(rootContingent,
                OrderType.TRAILING_STOP_EXIT, controller, logger);
        if (trailingStopContingent == null) return;

        // The trailing-stop order is fetched before the save, so every order filled afterwards is
        // already in hand.
        CVSOrder trailingStopOrderForFill = waitForFirstOrder(trailingStopContingent, controller, logger);
        if (trailingStopOrderForFill == null) return;

        // ==================== Save Contingency ====================
        XmlNode savedContractNode = saveContingency(rootContingent, controller, logger);
        if (savedContractNode == null) return;

        // Fill order: +1
        CVSOrder entryOrderForExtraFill = fillOrder(entryOrder, fillAfterSave, controller, logger);
        // This fill returns a new reference, but the later load still passes the reference held in
        // entryOrder.
        if (entryOrderForExtraFill == null) return;

        pause();
        pause();

        // Each placed split order is filled with 1, adding 2 to exit filled.
        CVSOrder placedOrder1 = fillOrder(split1PlacedOrder1, placedFillQty1, controller, logger);
        if (placedOrder1 == null) return;
        CVSOrder placedOrder2 = fillOrder(split1PlacedOrder2, placedFillQty2, controller, logger);
        if (placedOrder2 == null) return;

        pause();
        pause();

        // Fill trailing stop order: +10
        trailingStopOrderForFill = fillOrder(trailingStopOrderForFill, trailingFillQty, controller, logger);
        if (trailingStopOrderForFill == null) return;

        pause();
        pause();

        // ==================== Load Contingency ====================
        OrderContingency loadedRootContingent = loadContingency(savedContractNode, entryOrder, controller, logger);
        if (loadedRootContingent == null) return;

        if (!verifyEntryAndExit(loadedRootContingent, step3Total, step3EntryFilled, step3ExitFilled,
                step3Placed + step3Stop, step3Unplaced, controller, logger)) return;

        // PASSED
        succeed("passed");

        // ==================== Cancel all ====================
        prices.cancelAll();

        // The cancel and these pauses run only when the loaded state matched, since any failure
        // returns earlier.
        pause();
        pause();
    }
}
