package trading.scenarios.lmt;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;

/**
 * POS — A – attach to a position, then move market.
 *
 * Flow:
 * 1. Load account + contract + start prices
 * 2. Place LMT sell order at ASK + 100 ticks
 * 3. Fill the order
 * 4. Create OCO order descriptor (trailing stop + profitable exit)
 * 5. Pause, then get filled positions
 * 6. Attach OCO to position
 * 7. Verify entry and exit counts
 * 8. Market moves away -10 ticks, restores +10 ticks
 * 9. Verify again (repeat)
 */
public class PositionAttachMoveScenario extends TrailingStopExitScenario
{
    /**
     * Step texts are registered in display order. execute does not refer to them.
     */
    public PositionAttachMoveScenario()
    {
        super("POS - A - attach to a position, then move market");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -10 ticks");
        addStep("Move market closer: +10 ticks");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log)
    {
        // ── Config ───────────────────────────────────────────────────────────
        String contractName = "ECL1-"; // placeholder; overridden by registry below

        // ── Use the registry's primary contract if present ───────────────────
        Contract preloaded = OrderSlotRegistry.getInstance().getPrimary();
        // When the registry has a primary contract, its name replaces the literal. Otherwise the
        // literal name goes to loadContract.
        if (preloaded != null) {
            contractName = preloaded.getName();
        }

        // Switching entrySide to BUY moves every price formula below to its other branch.
        Side entrySide       = Side.SELL;
        int  originalSize    = 1;
        int  offsetTicks     = 100;
        int  entryFilled     = 0;
        int  entryPlaced     = 1;
        int  exitFilled      = 0;

        // ── Step 1: Account ──────────────────────────────────────────────────
        if (loadAccount(controller, log) == null) return;

        // ── Step 2: Contract and start market ────────────────────────────────
        Contract contract = loadContract(contractName, controller, log);
        // Each helper signals failure with null (verification with false). The scenario then
        // returns without calling succeed.
        if (contract == null) {
            return;
        }

        PricesController prices = loadPricesController(entrySide, contract, controller, log);
        if (prices == null) return;

        // ── Step 3: Build LMT sell order price ───────────────────────────────
        prices.sendPending();

        // The snapshot is taken only after sendPending has run.
        PriceSnapshot snap = prices.createSnapshot();
        if (snap == null) return;

        // Every price in this scenario comes from this one snapshot, which is never retaken after
        // the market moves. With entrySide SELL the limit is ask + 100 ticks. For example, ask
        // 10000 and tick size 25 give 10000 + 100 * 25 = 12500.
        double orderPriceCents = (entrySide == Side.BUY)
            ? snap.getDisplayBid() - (offsetTicks * contract.getTickSize())
            : snap.getDisplayAsk() + (offsetTicks * contract.getTickSize());


        // ── Step 4: Place the order ──────────────────────────────────────────
        CVSOrder submitted = placeOrder(entrySide, originalSize, contract, orderPriceCents, controller, log);
        if (submitted == null) return;

        // ── Step 5: Fill the order ───────────────────────────────────────────
        CVSOrder filled = fillOrder(submitted, originalSize, controller, log);
        if (filled == null) return;

        // ── Step 6: Create OCO order descriptor ──────────────────────────────
        double stopOffsetCents   = (entrySide == Side.BUY)
            ? snap.getDisplayAsk() - (170 * contract.getTickSize())
            : snap.getDisplayBid() + (170 * contract.getTickSize());
        // Despite the Offset names, both values are absolute prices taken from the same snapshot.
        // For SELL they are bid + 170 ticks and bid - 150 ticks. For example, bid 9975 and tick 25
        // give 14225 and 6225.
        double targetOffsetCents = (entrySide == Side.BUY)
            ? snap.getDisplayAsk() + (150 * contract.getTickSize())
            : snap.getDisplayBid() - (150 * contract.getTickSize());

        OcoTrailingStopOrProfitableExit ocoDescriptor = createStandardDescriptor(
            filled, stopOffsetCents, targetOffsetCents, snap.getLast());
        if (ocoDescriptor == null) return;

        // ── Step 7: Pause ─────────────────────────────────────────────────────
        pause();

        // ── Step 8: Get filled positions ──────────────────────────────────────
        ObjectList positions = fetchPositions(filled, controller, log);
        if (positions == null) return;

        // Only the first returned position is used, and the cast assumes it is a FilledOrder.
        FilledOrder filledPos = (FilledOrder) positions.first();

        // ── Step 9: Attach OCO to the position ────────────────────────────────
        OrderContingency attached = attachContingency(ocoDescriptor, filledPos, controller, log);
        // The verification below expects 0 filled and 1 placed entries, 0 filled exits, then 2
        // (entryPlaced + 1) and 0. The same values are checked after the move, so the move must
        // leave these counts unchanged.
        if (attached == null) return;

        // ── Step 10: Wait + verify ────────────────────────────────────────────
        if (!verifyEntryAndExit(attached, entryFilled, entryPlaced, exitFilled, entryPlaced + 1, 0, controller, log)) return;

        // ── Step 11: Move market ──────────────────────────────────────────────
        pause();

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();
        // Five moves of -2 total -10 ticks, and the loop below adds +10, so the market ends where
        // it started. Each move is followed by two pauses before the new last price is logged.
        for (int action = 0; action < 5; action++)
        {
            int adjustment = -2;
            prices.adjustPrices(adjustment);
            pause();
            pause();
            log.log("Market moved away 2 ticks. mkt = "
                + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        for (int action = 0; action < 5; action++)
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
        pause();pause();
        // ── Step 12: Verify again after move (repeat check) ─────────────────────
        if (!verifyEntryAndExit(attached, entryFilled, entryPlaced, exitFilled, entryPlaced + 1, 0, controller, log)) return;

        // ── Success ──────────────────────────────────────────────────────────
        succeed("passed");
        // Success is reported before cancelAll and the closing pauses run.
        prices.cancelAll();
        pause();
        pause();
    }
}
