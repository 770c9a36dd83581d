/*
 * Checks that a trailing-stop contingency rebuilt from a saved snapshot reflects fills made after
 * the save. A SELL STOP of 20 is filled by 2, replaced, given a trailing stop exit, and filled by
 * 3. The contingency is then saved to an XmlNode, the entry is filled by 1 and the first placed
 * exit order by 2, and the contingency is loaded again. The loaded c2 replaces c for the remaining
 * checks and for the market swing. Each TrailingStopTestBase helper shares the controller and
 * logger, and a null or false result returns from execute at once.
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
import CVS.xml.XmlNode;

public class StopScenarioD extends TrailingStopTestBase {
    public StopScenarioD() {
        // The appendLog text narrates the steps; execute's literal counts are what the checks
        // compare.
        super("STOP - D - attach to replaced partial filled order, then fill order, save, fill order, fill placed, load, then move market");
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
        appendLog("Save");
        appendLog("Fill Order: +1");
        appendLog("Fill Placed: +2");
        appendLog("Load");
        appendLog("Verify: Buy 14 STOP unplaced");
        appendLog("Verify: Buy 2 STOP placed");
        appendLog("Verify: Entry 4 / 18 filled");
        appendLog("Verify: Exit 2 / 18 filled");
        appendLog("Move market away: -10 ticks");
        appendLog("Move market closer: +10 ticks");
        appendLog("Verify: Buy 14 STOP unplaced");
        appendLog("Verify: Buy 2 STOP placed");
        appendLog("Verify: Entry 4 / 18 filled");
        appendLog("Verify: Exit 2 / 18 filled");
    }

    @Override
    protected void execute(final ContingencyController controller, final TestLogger log) {
        final String contractName;
        // The registry's primary contract supplies the name when present; otherwise the fixed name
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
        // orderReFillSize2 is applied to the entry order after the save, and orderReFillSize3 to
        // the first placed exit order.
        final int orderReFillSize2 = 1;
        final int orderReFillSize3 = 2;
        final int entryOffsetTicks = 50;
        final int entryReplaceOffsetTicks = 60;
        final int attachOffsetTicks = 120;

        // After the attach, 20 - 2 = 18 exit units are expected, all unplaced.
        final int total1 = 18;
        final int entry1 = 0;
        final int exit1 = 0;
        final int placed1 = 0;
        final int unplaced1 = 18;

        // After 3 entry fills, 3 exit units are expected to be placed and 15 unplaced.
        final int total2 = 18;
        final int entry2 = 3;
        final int exit2 = 0;
        final int placed2 = 3;
        final int unplaced2 = 15;

        // These are the expected counts after the load: entry 3 + 1 = 4, unplaced 18 - 4 = 14,
        // exit 2 filled, and placed 4 - 2 = 2. This means the fills made after the save must show
        // up in the loaded contingency.
        final int total3 = 18;
        final int entry3 = 4;
        final int exit3 = 2;
        final int placed3 = 2;
        final int unplaced3 = 14;

        if (loadAccount(controller, log) == null) return;
        final Contract contract = loadContract(contractName, controller, log);
        if(contract == null) return;

        final PricesController prices = loadPricesController(side, contract, controller, log);
        if (prices == null) return;

        prices.sendPending();

        final PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) return;

        // Side is SELL, so this is bid minus 50 ticks; bid 80.00 with tick 0.01 gives 79.50.
        final double entry = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks
                : snapshot.getDisplayBid() - contract.getTickSize() * entryOffsetTicks;
        final CVSOrder o1 = placeOrder(side, orderSize, contract, entry, OrderType.STOP, controller, log);
        if (o1 == null) return;
        final CVSOrder o1PartialFilled = fillOrder(o1, orderFillSize, controller, log);
        if (o1PartialFilled == null) return;

        // The replace price is bid minus 60 ticks, 79.40 in the example, again from the first
        // snapshot.
        final double entry2Price = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * entryReplaceOffsetTicks
                : snapshot.getDisplayBid() - contract.getTickSize() * entryReplaceOffsetTicks;
        final CVSOrder o1Replaced = replaceOrderPrice(o1PartialFilled, entry2Price, controller, log);
        if (o1Replaced == null) return;

        // The exit price is ask plus 120 ticks; ask 80.02 gives 81.22 with tick 0.01.
        final double exit1Price = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * attachOffsetTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * attachOffsetTicks;
        final TrailingStopExitOrder trailingExit = createStandardDescriptor(o1Replaced, exit1Price, snapshot.getLast());
        if (trailingExit == null) return;
        // The exit is attached to the replaced order; c is used up to the save, and c2 after the
        // load.
        final OrderContingency c = attachContingency(trailingExit, o1Replaced, controller, log);
        if (c == null) return;

        if(!verifyEntryAndExit(c, total1, entry1, exit1, placed1, unplaced1, controller, log)) return;

//////////// fill Order More
        final CVSOrder o1PartialFilled2 = fillOrder(o1Replaced, orderReFillSize, controller, log);
        if (o1PartialFilled2 == null) return;

        pause();
        if(!verifyEntryAndExit(c, total2, entry2, exit2, placed2, unplaced2, controller, log)) return;

///////////////// wait for first order
        final CVSOrder pendingFill2 = waitForFirstOrder(c, controller, log);
        if (pendingFill2 == null) return;

////////////// Save
        final XmlNode saved = saveContingency(c, controller, log);
        if (saved == null) return;

        pause();

//////////// fill Order more 2
        final CVSOrder o1PartialFilled3 = fillOrder(o1PartialFilled2, orderReFillSize2, controller, log);
        if (o1PartialFilled3 == null) return;

//////////// fill Placed Orders
        final CVSOrder o1PartialFilled4 = fillOrder(pendingFill2, orderReFillSize3, controller, log);
        if (o1PartialFilled4 == null) return;

        pause();

/////////// Load
        final OrderContingency c2 = loadContingency(saved, o1PartialFilled3, controller, log);
        if(c2 == null) return;

        // A pass here means the loaded contingency shows the entry fill and exit fill made after
        // the save.
        if(!verifyEntryAndExit(c2, total3, entry3, exit3, placed3, unplaced3, controller, log)) return;

////////////////////// move market
        pause();
        log.log("Market: mkt = " +  prices.createSnapshot().getLast() + " start moving:");
        // The offsets -60, five of -2, five of +2 and +60 sum to zero.
        prices.adjustPrices(0 - entryReplaceOffsetTicks);
        pause();
        pause();

        // This indentIn pairs with the indentOut after the final move, so the per-step market
        // lines are nested.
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

        // The swing must leave c2's counts unchanged: 2 placed, 14 unplaced, entry 4, exit 2.
        if(!verifyEntryAndExit(c2, total3, entry3, exit3, placed3, unplaced3, controller, log)) return;



// SUCCESS
        succeed("passed");


        pause();
        // cancelAll runs only after succeed, on the path where every step and check passed.
        prices.cancelAll();
        pause();
        pause();
    }
}
