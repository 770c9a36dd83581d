/*
 * Checks that an OCO trailing-stop/profitable-exit contingency attached to an already filled short
 * position keeps its entry and exit counts through market moves and a disconnect/reconnect. The
 * constructor registers step labels, and execute calls the inherited helpers in a fixed order:
 * account, contract, prices, entry order, fill, descriptor, position lookup, attach, verify, move,
 * disconnect, reconnect, verify. Any helper that returns null or false ends execute at once, so
 * succeed is never reached. Every order and exit price comes from the single PriceSnapshot taken
 * before the entry order.
 */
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
 * POS — B – attach to a position, then move market, disconnect, reconnect.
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
 * 9. Disconnect
 * 10. Reconnect
 * 11. Verify again (repeat)
 */
public class PositionAttachMoveReconnectScenario extends TrailingStopExitScenario
{
    public PositionAttachMoveReconnectScenario()
    {
        super("POS - B - attach to a position,  then move market, disconnect, reconnect");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +1");
        addStep("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Move market away: -10 ticks");
        addStep("Move market closer: +10 ticks");
        addStep("Disconnect");
        addStep("Reconnect");
        addStep("Verify: Buy 1 STOP");
        addStep("Verify: Buy 1 placed");
        addStep("Verify: Entry 1 filled");
        addStep("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger log)
    {
        // ── Config ───────────────────────────────────────────────────────────
        String contractName = "ECL1-"; // placeholder; overridden by registry below

        // ── Use the registry's primary contract if present ───────────────────
        Contract preloaded = OrderSlotRegistry.getInstance().getPrimary();
        // A primary contract in the registry replaces the default name; with none registered, the
        // literal default is used.
        if (preloaded != null) {
            contractName = preloaded.getName();
        }

        Side entrySide       = Side.SELL;
        int  originalSize    = 1;
        int  offsetTicks     = 100;
        // These expected counters are passed unchanged to both verifyEntryAndExit calls, so the
        // check after reconnect expects exactly the same counts as the one before.
        int  entryFilled     = 0;
        int  entryPlaced     = 1;
        int  exitFilled      = 0;

        // ── Step 1: Account ──────────────────────────────────────────────────
        if (loadAccount(controller, log) == null) return;

        // ── Step 2: Contract and start market ────────────────────────────────
        Contract contract = loadContract(contractName, controller, log);
        if (contract == null) return;

        PricesController prices = loadPricesController(entrySide, contract, controller, log);
        if (prices == null) return;

        // Pending prices are sent before the snapshot is taken, so the snapshot reads the market
        // after that send.
        prices.sendPending();

        PriceSnapshot snap = prices.createSnapshot();
        if (snap == null) return;

        // ── Step 3: Build and submit LMT sell order ──────────────────────────
        double orderPriceCents = (entrySide == Side.BUY)
            ? snap.getDisplayBid() - (offsetTicks * contract.getTickSize())
            : snap.getDisplayAsk() + (offsetTicks * contract.getTickSize());

        // For SELL the limit price is ask plus 100 ticks, for example ask 5000 with tick size 1
        // gives 5100.
        CVSOrder submitted = placeOrder(entrySide, originalSize, contract, orderPriceCents, controller, log);
        if (submitted == null) return;

        // ── Step 4: Fill the order ───────────────────────────────────────────
        CVSOrder filled = fillOrder(submitted, originalSize, controller, log);
        // The fill uses originalSize, so the whole one-lot entry is filled before any exit is
        // attached.
        if (filled == null) return;

        // ── Step 5: Create OCO order descriptor ──────────────────────────────
        double stopOffsetCents   = (entrySide == Side.BUY)
            ? snap.getDisplayAsk() - (170 * contract.getTickSize())
            : snap.getDisplayBid() + (170 * contract.getTickSize());
        // For SELL both legs derive from the snapshot bid: the stop sits 170 ticks above and the
        // target 150 ticks below, for example bid 4999 with tick 1 gives stop 5169 and target
        // 4849.
        double targetOffsetCents = (entrySide == Side.BUY)
            ? snap.getDisplayAsk() + (150 * contract.getTickSize())
            : snap.getDisplayBid() - (150 * contract.getTickSize());

        // The descriptor takes the filled order, both prices and the snapshot's last price.
        OcoTrailingStopOrProfitableExit ocoDescriptor = createStandardDescriptor(
            filled, stopOffsetCents, targetOffsetCents, snap.getLast());
        if (ocoDescriptor == null) return;

        // ── Step 6: Pause ─────────────────────────────────────────────────────
        pause();

        // ── Step 7: Get filled positions ──────────────────────────────────────
        ObjectList positions = fetchPositions(filled, controller, log);
        if (positions == null) return;

        // Only the first returned position is used, and it is cast to FilledOrder.
        FilledOrder filledPos = (FilledOrder) positions.first();

        // ── Step 8: Attach OCO to the position ────────────────────────────────
        OrderContingency attached = attachContingency(ocoDescriptor, filledPos, controller, log);
        // This same contingency object is verified both before the move and after the reconnect.
        if (attached == null) return;

        // ── Step 9: Wait + verify ────────────────────────────────────────────
        if (!verifyEntryAndExit(attached, entryFilled, entryPlaced, exitFilled, entryPlaced + 1, 0, controller, log)) return;

        // ── Step 10: Move market ──────────────────────────────────────────────
        pause();

        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();
        // Five steps of -2 ticks move the market 10 ticks away, and the second loop's five +2
        // steps bring it back, so the net change is zero. Each step waits two pauses before
        // logging the new last price.
        for (int actionIndex = 0; actionIndex < 5; actionIndex++)
        {
            int adjustment = -2;
            prices.adjustPrices(adjustment);
            pause();
            pause();
            log.log("Market moved away 2 ticks. mkt = "
                + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        for (int actionIndex = 0; actionIndex < 5; actionIndex++)
        {
            int adjustment = 2;
            prices.adjustPrices(adjustment);
            pause();
            pause();
            log.log("Market moved closer 2 ticks. mkt = "
                + prices.createSnapshot().getLast() + ". Order is waiting.");
        }
        log.indentOut();

        // The last price logged here should equal the starting one, because the moves cancel out.
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
        pause();
        pause();

        // ── Step 11: Disconnect ─────────────────────────────────────────────────
        if (!disconnectAccount(controller, log)) return;
        // The pauses after disconnect and after reconnect let state settle before the next call.
        pause();

        // ── Step 12: Reconnect ──────────────────────────────────────────────────
        if (!reconnectAll(controller, log)) return;
        pause();

        // ── Step 13: Verify again (repeat) ──────────────────────────────────────
        if (!verifyEntryAndExit(attached, entryFilled, entryPlaced, exitFilled, entryPlaced + 1, 0, controller, log)) return;

        // ── Success ──────────────────────────────────────────────────────────
        succeed("passed");
        // Orders are cancelled only on the success path, since every failure returns before this
        // point.
        prices.cancelAll();
        pause();
        pause();
    }
}
