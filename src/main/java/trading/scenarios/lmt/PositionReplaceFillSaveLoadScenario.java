package trading.scenarios.lmt;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.xml.XmlNode;

/**
 * POS — D – attach to position, save, replace the placed order's qty and price, then fill placed, load.
 *
 * Flow:
 * 1. Load account + contract + start prices
 * 2. Place LMT sell order at ASK + 100 ticks (position order)
 * 3. Fill the order
 * 4. Create OCO order descriptor (trailing stop + profitable exit)
 * 5. Attach OCO to position and verify
 * 6. Market moves away -4 ticks, restores +4 ticks
 * 7. Look up the trailing stop and profitable exit orders
 * 8. Save the contingency
 * 9. Replace: stop qty 3 -> 1, placed qty 3 -> 4
 * 10. Replace: stop price offset 120 -> 115, placed price offset 100 -> 95
 * 11. Fill Placed: +4
 * 12. Load the contingency from XML and verify
 * 13. Status: COMPLETE_FILLED
 */
public class PositionReplaceFillSaveLoadScenario extends TrailingStopExitScenario
{
    public PositionReplaceFillSaveLoadScenario()
    {
        super("POS - D - attach to position, save, replace the placed order's qty and price, then fill placed, load");
        addStep("Position: Sold 3 @ASK + 100 ticks");
        addStep("Attach: Trailing Stop @Ask + 120 ticks, Profitable @BID - 120 ticks");
        addStep("Verify: Buy 3 STOP");
        addStep("Verify: Buy 3 placed");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -4 ticks");
        addStep("Move market closer: +4 ticks");
        addStep("Save");
        addStep("Replace: Buy 3 STOP @ASK + 120");
        addStep("   with: Buy 1 STOP @ASK + 120");
        addStep("Replace: Buy 3 @BID - 100");
        addStep("   with: Buy 4 @BID - 100");
        addStep("Replace: Buy 1 STOP @ASK + 120");
        addStep("   with: Buy 1 STOP @ASK + 115");
        addStep("Replace: Buy 4 @BID - 100");
        addStep("   with: Buy 4 @BID - 95");
        addStep("Fill Placed: +4");
        addStep("Load");
        addStep("Verify: Entry 3 filled");
        addStep("Verify: Exit 4 filled");
        addStep("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log)
    {
        // ── Config ───────────────────────────────────────────────────────────
        String contractName = "ECL1-"; // placeholder; overridden by registry below

        // ── Use the registry's primary contract if present ───────────────────
        Contract preloaded = OrderSlotRegistry.getInstance().getPrimary();
        // A primary contract in the registry overrides the literal name.
        if (preloaded != null) {
            contractName = preloaded.getName();
        }

        Side entrySide       = Side.SELL;
        int  originalSize    = 3;
        int  offsetTicks     = 100;

        int  stopOffsetTicks   = 120;
        int  profitOffsetTicks = 100;

        // Replacement targets: the stop goes from 3 to 1, and the placed order from 3 to 4.
        int  newStopQty      = 1;  // replace Buy 3 STOP -> Buy 1 STOP
        int  newPlacedQty    = 4;  // replace Buy 3 -> Buy 4
        int  stopPriceOffset = 115; // replace stop price offset 120 -> 115
        int  placedPriceOffset = 95; // replace placed price offset 100 -> 95

        int  afterFillQty    = 4;

        // expected counters (BEFORE replace operations)
        int  expEntryFilledBefore      = 0;
        int  expEntryPlacedBefore      = 3;
        int  expExitPlacedBefore       = 3;
        int  expExitStopBefore         = 3;
        int  expExitFilledBefore       = 0;

        // expected counters (after load)
        int  expEntryFilledAfter       = 0;
        // After load, the exit stop and placed counts are summed to 0 + 4 = 4 for verification.
        int  expEntryPlacedAfter       = 3;
        int  expExitFilledAfter        = 0;
        int  expExitPlacedAfter        = 0;
        int  expExitStopAfter          = 4;

        // ── Step 1: Account ──────────────────────────────────────────────────
        if (loadAccount(controller, log) == null) return;

        // ── Step 2: Contract and start market ────────────────────────────────
        Contract contract = loadContract(contractName, controller, log);
        if (contract == null) return;

        PricesController prices = loadPricesController(entrySide, contract, controller, log);
        if (prices == null) return;

        prices.sendPending();

        // This snapshot is never retaken, so every price in the scenario, including the replace
        // prices, comes from it.
        PriceSnapshot snap = prices.createSnapshot();
        if (snap == null) return;

        // ── Step 3: Place LMT sell order at ASK + 100 ticks ─────────────────
        double orderPriceCents = (entrySide == Side.BUY)
            ? snap.getDisplayBid() - (offsetTicks * contract.getTickSize())
            : snap.getDisplayAsk() + (offsetTicks * contract.getTickSize());

        CVSOrder position = placeOrder(entrySide, originalSize, contract, orderPriceCents, controller, log);
        if (position == null) return;

        // ── Step 4: Fill the order ───────────────────────────────────────────
        pause();

        // Pauses come before and after the entry fill, unlike the scenarios without replaces.
        CVSOrder filled = fillOrder(position, originalSize, controller, log);
        if (filled == null) return;

        pause();

        // ── Step 5: Create OCO order descriptor ──────────────────────────────
        double trailingOffsetCents =
                (entrySide == Side.BUY)
                    ? snap.getDisplayAsk() - (stopOffsetTicks * contract.getTickSize())
                    : snap.getDisplayBid() + (stopOffsetTicks * contract.getTickSize());

        // These hold absolute prices despite the names. For SELL they are bid + 120 ticks and bid
        // - 100 ticks. For example, bid 9975 and tick 25 give 12975 and 7475.
        double profitOffsetCents =
                (entrySide == Side.BUY)
                    ? snap.getDisplayAsk() + (profitOffsetTicks * contract.getTickSize())
                    : snap.getDisplayBid() - (profitOffsetTicks * contract.getTickSize());

        OcoTrailingStopOrProfitableExit ocoDescriptor =
            createStandardDescriptor(position, trailingOffsetCents, profitOffsetCents, snap.getLast());
        if (ocoDescriptor == null) return;

        // ── Step 6: Pause ─────────────────────────────────────────────────────
        pause();

        // ── Step 7: Get filled positions ──────────────────────────────────────
        ObjectList filledOrders = fetchPositions(filled, controller, log);
        if (filledOrders == null) return;

        FilledOrder filledPos = (FilledOrder) filledOrders.first();

        // ── Step 8: Attach OCO to the position ────────────────────────────────
        OrderContingency attachedOrder = attachContingency(ocoDescriptor, filledPos, controller, log);
        // The exit count passed here is 3 stop + 3 placed = 6. Entry expectations are 0 filled and
        // 3 placed.
        if (attachedOrder == null) return;

        // ── Step 9: Verify after OCO attach ──────────────────────────────────
        if (!verifyEntryAndExitPlaced(attachedOrder,
                expEntryFilledBefore, expEntryPlacedBefore,
                expExitStopBefore + expExitPlacedBefore, expExitFilledBefore,
                controller, log)) return;

        // ── Step 10: Move market ──────────────────────────────────────────────
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();
        // Two moves of -2 total -4 ticks, and the next loop restores +4, so the legs are looked up
        // with the market at its start.
        for (int actionIndex = 0; actionIndex < 2; actionIndex++)
        {
            int adjustment = -2;
            prices.adjustPrices(adjustment);
            pause();
            pause();
            log.log("Market moved away 2 ticks. mkt = "
                + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        for (int actionIndex = 0; actionIndex < 2; actionIndex++)
        {
            int adjustment = 2;
            prices.adjustPrices(adjustment);
            pause();
            pause();
            log.log("Market moved closer 2 ticks. mkt = "
                + prices.createSnapshot().getLast() + ". Order is waiting.");
        }
        log.indentOut();

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
        pause();

        // ── Step 11: Get child order references for replace ───────────────────
        OrderContingency trailingStopContingency = fetchMember(attachedOrder, OrderType.TRAILING_STOP_EXIT, controller, log);
        // A missing trailing-stop or profitable-exit member ends the scenario before anything is
        // saved.
        if (trailingStopContingency == null) return;

        // Both child legs are looked up before saving, and the replace calls below act on these
        // references.
        CVSOrder trailingStopLeg = waitForFirstOrder(trailingStopContingency, controller, log);
        if (trailingStopLeg == null) return;

        OrderContingency profitExitContingency = fetchMember(attachedOrder, OrderType.PROFITABLE_EXIT, controller, log);
        if (profitExitContingency == null) return;

        CVSOrder placedOrder = waitForFirstOrder(profitExitContingency, controller, log);
        if (placedOrder == null) return;

        // ── Step 12: Save the contingency ────────────────────────────────────
        XmlNode savedNode = saveContingency(attachedOrder, controller, log);
        // The save is taken before any replace or fill, so the XML holds the pre-replace state
        // that is loaded later in this scenario.
        if (savedNode == null) return;

        pause();

        // ── Step 13: Replace operations with real child orders ────────────────
        CVSOrder replacedStop = replaceOrderQty(trailingStopLeg, newStopQty, controller, log);
        if (replacedStop == null) return;
        pause();

        // The four replaces run in a fixed order: stop quantity, placed quantity, stop price,
        // placed price. A pause follows each one.
        CVSOrder replacedPlaced = replaceOrderQty(placedOrder, newPlacedQty, controller, log);
        if (replacedPlaced == null) return;
        pause();

        double newStopPrice = (entrySide == Side.BUY)
            ? snap.getDisplayBid() - (stopPriceOffset * contract.getTickSize())
            : snap.getDisplayAsk() + (stopPriceOffset * contract.getTickSize());
        // The price replace acts on the order returned by the quantity replace, so each leg is
        // changed first in quantity, then in price. For SELL the stop price is ask + 115 ticks
        // from the original snapshot. For example, ask 10000 and tick 25 give 12875.
        replacedStop = replaceOrderPrice(replacedStop, newStopPrice, controller, log);
        if (replacedStop == null) return;
        pause();

        double newPlacedPrice = (entrySide == Side.BUY)
            ? snap.getDisplayBid() + (placedPriceOffset * contract.getTickSize())
            : snap.getDisplayAsk() - (placedPriceOffset * contract.getTickSize());
        // For SELL the placed price is ask - 95 ticks from the original snapshot, not from the
        // market after the moves. For example, ask 10000 and tick 25 give 7625.
        replacedPlaced = replaceOrderPrice(replacedPlaced, newPlacedPrice, controller, log);
        if (replacedPlaced == null) return;
        pause();

        // ── Step 14: Fill placed ──────────────────────────────────────────────
        CVSOrder filledExit = fillOrder(replacedPlaced, afterFillQty, controller, log);
        // afterFillQty equals newPlacedQty (4), so this fills the whole replaced placed order.
        if (filledExit == null) return;
        pause();

        // ── Step 15: Load the contingency from XML ────────────────────────
        OrderContingency loaded = loadContingencyForAccount(savedNode, (FilledOrder) filledOrders.first(), controller, log);
        // The saved node is loaded against the first position from the earlier fetch, after the
        // replaces and the fill have run.
        if (loaded == null) return;

        pause();
        pause();

        // ── Step 16: Verify after load + full fill ──────────────────────────────────
        if (!verifyEntryAndExitPlaced(loaded,
                expEntryFilledAfter, expEntryPlacedAfter,
                expExitFilledAfter, expExitPlacedAfter + expExitStopAfter,
                controller, log)) return;

        // ── Step 17: Verify status COMPLETE_FILLED ─────────────────────────
        if (!verifyStatus(loaded, OrderState2.COMPLETE_FILLED, controller, log)) return;

        // ── Success ──────────────────────────────────────────────────────────
        succeed("passed");
        // Success is reported before a pause, cancelAll and the final pauses.
        pause();
        prices.cancelAll();
        pause();
        pause();
    }
}
