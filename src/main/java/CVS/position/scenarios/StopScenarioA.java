/*
 * Runs a trailing-stop scenario on a SELL STOP entry of 20. It fills 2, replaces the order at a
 * new price and attaches a trailing stop exit to the replaced order. It then fills 3 more and
 * swings prices down and back before checking the counts again. execute passes one controller and
 * logger through helpers from TrailingStopTestBase, and any null or false result makes it return
 * at once, so each step only runs on the state the earlier steps produced.
 */
package CVS.position.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.TrailingStopExitOrder;

public class StopScenarioA extends TrailingStopTestBase {
    public StopScenarioA() {
        // The super text and appendLog lines only describe the steps; the outcome is decided by
        // the literal counts that execute passes to verifyEntryAndExit.
        super("STOP - A - attach to replaced partial filled order, then fill order, then move market");
        appendLog("Order: Sell 20 @BID - 50 ticks");
        appendLog("Fill Order: +2");
        appendLog("Replace: @BID - 60 ticks");
        appendLog("Attach: @ASK + 120 ticks");
        appendLog("Verify: Buy 18 STOP unplaced");
        appendLog("Verify: Buy 0 STOP placed");
        appendLog("Verify: Entry 0 / 18 filled");
        appendLog("Verify: Exit 0 / 18 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 15 STOP unplaced");
        appendLog("Verify: Buy 3 STOP placed");
        appendLog("Verify: Entry 3 / 18 filled");
        appendLog("Verify: Exit 0 / 18 filled");
        appendLog("Move market away: -10 ticks");
        appendLog("Move market closer: +10 ticks");
        appendLog("Verify: Buy 15 STOP unplaced");
        appendLog("Verify: Buy 3 STOP placed");
        appendLog("Verify: Entry 3 / 18 filled");
        appendLog("Verify: Exit 0 / 18 filled");
    }

    @Override
    protected void execute(final ContingencyController controller, final TestLogger log) {
        final String contractName;
        // If the registry has a primary contract, its name is used; otherwise the fixed name below
        // is looked up.
        final Contract contract0 = OrderSlotRegistry.getInstance().getPrimary();
        if(contract0 != null) {
            contractName = contract0.getName();
        } else {
            contractName = "ECL1-";
        }

        final Side side = Side.SELL;
        final int orderSize = 20;
        final int orderFillSize = 2;
        final int orderReFillSize = 3;
        final int entryOffsetTicks = 50;
        final int entryReplaceOffsetTicks = 60;
        final int attachOffsetTicks = 120;

        // These are the expected counts right after the attach: 2 of the 20 were filled before, so
        // 20 - 2 = 18 exit units are expected, all unplaced, with none placed or filled.
        final int total1 = 18;
        final int entry1 = 0;
        final int exit1 = 0;
        final int placed1 = 0;
        final int unplaced1 = 18;

        // After 3 more entry fills, 3 exit units are expected to be placed and 18 - 3 = 15 to stay
        // unplaced, while the expected total is still 18.
        final int total2 = 18;
        final int entry2 = 3;
        final int exit2 = 0;
        final int placed2 = 3;
        final int unplaced2 = 15;

        if (loadAccount(controller, log) == null) return;
        final Contract contract = loadContract(contractName, controller, log);
        if(contract == null) return;

        final PricesController prices = loadPricesController(side, contract, controller, log);
        if (prices == null) return;

        prices.sendPending();

        final PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) return;

        // With side fixed to SELL, this is bid minus 50 ticks; for example, bid 80.00 with tick
        // 0.01 gives 79.50. The entry, replace and exit prices all come from this one snapshot,
        // not from a fresh one.
        final double entry = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks
                : snapshot.getDisplayBid() - contract.getTickSize() * entryOffsetTicks;
        final CVSOrder o1 = placeOrder(side, orderSize, contract, entry, OrderType.STOP, controller, log);
        if (o1 == null) return;
        final CVSOrder o1PartialFilled = fillOrder(o1, orderFillSize, controller, log);
        if (o1PartialFilled == null) return;

        // The replace puts the stop 10 ticks further from the market than the first price: 80.00 -
        // 0.60 = 79.40 in the same example.
        final double entry2Price = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * entryReplaceOffsetTicks
                : snapshot.getDisplayBid() - contract.getTickSize() * entryReplaceOffsetTicks;
        final CVSOrder o1Replaced = replaceOrderPrice(o1PartialFilled, entry2Price, controller, log);
        if (o1Replaced == null) return;

        // The exit price is on the other side of the book, ask plus 120 ticks; for example, ask
        // 80.02 gives 81.22. The snapshot's last price goes to the descriptor as well.
        final double exit1Price = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetTicks;
        final TrailingStopExitOrder trailingExit = createStandardDescriptor(o1Replaced, exit1Price, snapshot.getLast());
        if (trailingExit == null) return;
        // The exit is attached to the order returned by the replace, not to the original o1.
        final OrderContingency c = attachContingency(trailingExit, o1Replaced, controller, log);
        if (c == null) return;

        if(!verifyEntryAndExit(c, total1, entry1, exit1, placed1, unplaced1, controller, log)) return;

//////////// fill Order More
        final CVSOrder o1PartialFilled2 = fillOrder(o1Replaced, orderReFillSize, controller, log);
        if (o1PartialFilled2 == null) return;

        // The pause sits between the fill and the check, so the counts are read after a delay and
        // not right after fillOrder returns.
        pause();
        if(!verifyEntryAndExit(c, total2, entry2, exit2, placed2, unplaced2, controller, log)) return;

////////////////////// move market
        pause();
        log.log("Market: mkt = " +  prices.createSnapshot().getLast() + " start moving:");
        // The offsets passed here and below sum to zero: -60, then five steps of -2, then five of
        // +2, then +60.
        prices.adjustPrices(0 - entryReplaceOffsetTicks);
        pause();
        pause();

        // This indentIn is matched by the indentOut after the last move, so the per-step market
        // lines are nested in the log.
        log.indentIn();
        log.log("Market moved near entry order level, " + entryReplaceOffsetTicks + " ticks. mkt = " + prices.createSnapshot().getLast() + ". Trailing Order is waiting.");

        final int repeat = 5;
        final int stepTicks = 2;
///////////////////// moving market further
        for (int r=0; r < repeat; r++) {
            prices.adjustPrices(-stepTicks);
            pause();
            pause();
            log.log("Market moved away " + stepTicks + " ticks. mkt = " + prices.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");
        }
////////////////  Moving Market back
        for (int r=0; r < repeat; r++) {
            prices.adjustPrices(stepTicks);
            pause();
            pause();
            log.log("Market moved closer " + stepTicks + " ticks. mkt = " + prices.createSnapshot().getLast() + ". Trailing Order is waiting.");
        }

        pause();
        pause();

///////////////// Moving market back further
        prices.adjustPrices(0 + entryReplaceOffsetTicks);
        pause();
        pause();
        log.log("Market moved closer " + entryReplaceOffsetTicks + " ticks. mkt = " + prices.createSnapshot().getLast() + ". Trailing Order is waiting.");

        log.indentOut();
        log.log("Market: mkt = " +  prices.createSnapshot().getLast() + " stop moving.");


        pause();
        pause();

        // The swing is expected to cause no exit fills, so the counts must still equal the ones
        // checked before prices moved.
        if(!verifyEntryAndExit(c, total2, entry2, exit2, placed2, unplaced2, controller, log)) return;

// SUCCESS
        succeed("passed");

        pause();
        // cancelAll is reached only on the path where every step passed and succeed has been
        // recorded.
        prices.cancelAll();
        pause();
        pause();
    }
}
