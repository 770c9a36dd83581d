/*
 * Runs a scripted trailing-stop check on a sell stop entry. The entry is placed, partly filled and
 * repriced, and then a standard trailing-stop exit contingency is attached to it. More entry is
 * filled while connected, then both entry and the placed exit are filled while disconnected, and
 * after reconnecting the market is swung away and back. Each step is nested inside the success of
 * the one before, so the first null or false result ends the run without calling succeed. One
 * price snapshot taken at the start sets every order price, and verifyEntryAndExit checks the
 * contingency's counts three times, the last set twice.
 */
package CVS.position.scenarios;

import CVS.contingency.OrderContingency;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contract.Contract;

public class StopAttachDisconnectScenario extends TrailingStopTestBase
{
    /**
     * Passes the scenario title to the base and records the expected script. The counts logged
     * here mirror the v1, v2 and v3 values in execute, so a change to one needs the same change to
     * the other.
     */
    public StopAttachDisconnectScenario()
    {
        super("STOP - E - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, reconnect, then move market");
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
        appendLog("Disconnect");
        appendLog("Fill Order: +1");
        appendLog("Fill Placed: +2");
        appendLog("Reconnect");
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
    protected void execute(ContingencyController cc, TestLogger log)
    {
        // This symbol is used only when the registry has no primary contract; otherwise the
        // primary contract's own name is loaded.
        String sym = "ECL1-";
        Contract c = OrderSlotRegistry.getInstance().getPrimary();
        if ( c != null ) sym = c.getName();
        Side s = Side.SELL;
        // Entry quantity 20 minus the pre-attach fill of 2 leaves 18, which is why every total
        // below is 18: the fill made before the contingency is attached does not appear in its
        // entry counts.
        int orderQty = 20;
        int fill1 = 2;
        int fill2 = 3;
        int fill3 = 1;
        int placedFill = 2;
        // Offsets are in ticks and are multiplied by the contract tick size. For a sell, the entry
        // at 50 and the replace at 60 ticks put the stop further below the bid, and the exit at
        // 120 ticks sits above the ask.
        int entryOffset = 50;
        int replaceOffset = 60;
        int attachOffset = 120;
        // Expected counts are passed to verifyEntryAndExit as total, filled, partial filled,
        // placed, not filled. Read against the log, filled is the entry fill count, partial filled
        // is the exit fill count, placed is entry fills minus exit fills, and not filled is total
        // minus entry fills.
        int v1Total = 18;
        int v1Filled = 0;
        int v1PartialFilled = 0;
        int v1Placed = 0;
        int v1NotFilled = 18;
        // After the second entry fill of 3 with no exit fills, placed is 3-0=3 and unplaced is
        // 18-3=15.
        int v2Total = 18;
        int v2Filled = 3;
        int v2PartialFilled = 0;
        int v2Placed = 3;
        int v2NotFilled = 15;
        // After the disconnected entry fill of 1 and the placed fill of 2, entry filled is 3+1=4,
        // placed is 4-2=2 and unplaced is 18-4=14.
        int v3Total = 18;
        int v3Filled = 4;
        int v3PartialFilled = 2;
        int v3Placed = 2;
        int v3NotFilled = 14;
        final PricesController pc;
        final Contract contract;
        final CVSOrder newEntryOrder;
        final CVSOrder replacedOrder;
        final CVSOrder newTrailingOrder;
        final CVSOrder newOrder;
        final CVSOrder filledOrder;
        final OrderContingency con;
        final PriceSnapshot prc;
        // Each step below runs only when the previous one returned non-null or true; a failure
        // anywhere drops out of the nesting and skips both succeed and cancelAll.
        if ( loadAccount(cc,log) != null )
        {
            if ( (contract=loadContract(sym,cc,log)) != null )
            {
                if ( (pc=loadPricesController(s,contract,cc,log)) != null )
                {
                    // The snapshot taken next is the only one used for pricing, so the entry,
                    // replace and attach offsets are all measured from the same starting bid and
                    // ask rather than from the market after each step.
                    pc.sendPending();
                    if ( (prc=pc.createSnapshot()) != null )
                    {
                        // For a sell the stop sits below the bid: with a bid of 100.00 and a tick
                        // of 0.01, 50 ticks gives 99.50; the BUY branch mirrors it above the ask.
                        if ( (newEntryOrder=placeOrder(s,orderQty,contract,s==Side.BUY? prc.getDisplayAsk()+contract.getTickSize()*entryOffset : prc.getDisplayBid()-contract.getTickSize()*entryOffset,OrderType.STOP,cc,log)) != null )
                        {
                            if ( (newOrder=fillOrder(newEntryOrder,fill1,cc,log)) != null )
                            {
                                // The partly filled order returned by fillOrder is repriced to 60
                                // ticks below the same starting bid (99.40 in the example), and
                                // the order returned here is the one the exit is attached to.
                                if ( (replacedOrder=replaceOrderPrice(newOrder,s==Side.BUY? prc.getDisplayAsk()+contract.getTickSize()*replaceOffset : prc.getDisplayBid()-contract.getTickSize()*replaceOffset,cc,log)) != null )
                                {
                                    TrailingStopExitOrder o;
                                    // The exit is priced on the opposite side at ask plus 120
                                    // ticks, so an ask of 100.01 gives 101.21; the snapshot's last
                                    // price is passed along with it.
                                    if ( (o=createStandardDescriptor(replacedOrder,s==Side.BUY? prc.getDisplayBid()-contract.getTickSize()*attachOffset : prc.getDisplayAsk()+contract.getTickSize()*attachOffset,prc.getLast())) != null )
                                    {
                                        if ( (con=attachContingency(o,replacedOrder,cc,log)) != null )
                                        {
                                            // This first check runs straight after attaching and
                                            // before any further fill, so it expects nothing
                                            // filled or placed and all 18 unplaced.
                                            if ( verifyEntryAndExit(con,v1Total,v1Filled,v1PartialFilled,v1Placed,v1NotFilled,cc,log) )
                                            {
                                                // filledOrder keeps the order returned by this fill,
                                                // and it is that order, not replacedOrder, that the
                                                // disconnected fill later targets.
                                                if ( (filledOrder=fillOrder(replacedOrder,fill2,cc,log)) != null )
                                                {
                                                    pause();
                                                    if ( verifyEntryAndExit(con,v2Total,v2Filled,v2PartialFilled,v2Placed,v2NotFilled,cc,log) )
                                                    {
                                                        // The order returned here is held so that, once
                                                        // disconnected, it can be passed through
                                                        // replaceTopOrder and filled.
                                                        if ( (newTrailingOrder=waitForFirstOrder(con,cc,log)) != null )
                                                        {
                                                            // Both fills below happen between disconnect and
                                                            // reconnect, and the v3 check after reconnect
                                                            // expects both to be counted.
                                                            if ( disconnect(cc,log) )
                                                            {
                                                                pause();
                                                                if ( fillOrder(filledOrder,fill3,cc,log) != null )
                                                                {
                                                                    pause();
                                                                    // The result of replaceTopOrder goes straight into
                                                                    // fillOrder, so this fill of 2 is made against
                                                                    // whatever order that call returned.
                                                                    if ( fillOrder(replaceTopOrder(newTrailingOrder,cc,log),placedFill,cc,log) != null )
                                                                    {
                                                                        pause();
                                                                        if ( reconnect(cc,log) )
                                                                        {
                                                                            // Expected here: 4 entry filled, 2 exit filled, 2
                                                                            // placed and 14 unplaced.
                                                                            boolean b = verifyEntryAndExit(con,v3Total,v3Filled,v3PartialFilled,v3Placed,v3NotFilled,cc,log) ;
                                                                            if ( b )
                                                                            {
                                                                                pause();
                                                                                log.log("Market: mkt = "+ pc.createSnapshot().getLast() + " start moving:");
                                                                                // The market moves down 60 ticks, then five steps of
                                                                                // 2 down (10 in all), then five steps of 2 up, then
                                                                                // 60 up. The last price therefore ends where it
                                                                                // started, with two pauses after each move.
                                                                                pc.adjustPrices(0-replaceOffset);
                                                                                pause();
                                                                                pause();
                                                                                log.indentIn();
                                                                                log.log("Market moved near entry order level, " + replaceOffset +" ticks. mkt = "+ pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
                                                                                for ( int j = 0; j < 5; j++ )
                                                                                {
                                                                                    pc.adjustPrices(-2);
                                                                                    pause();
                                                                                    pause();
                                                                                    log.log("Market moved away 2 ticks. mkt = "+ pc.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");
                                                                                }
                                                                                for ( int j = 0; j < 5; j++ )
                                                                                {
                                                                                    pc.adjustPrices(+2);
                                                                                    pause();
                                                                                    pause();
                                                                                    log.log("Market moved closer 2 ticks. mkt = "+ pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
                                                                                }
                                                                                pause();
                                                                                pause();
                                                                                pc.adjustPrices(0+replaceOffset);
                                                                                pause();
                                                                                pause();
                                                                                log.log("Market moved closer " + replaceOffset +" ticks. mkt = "+ pc.createSnapshot().getLast() + ". Trailing Order is waiting.");
                                                                                log.indentOut();
                                                                                log.log("Market: mkt = "+ pc.createSnapshot().getLast() + " stop moving.");
                                                                                pause();
                                                                                pause();
                                                                                // The same v3 counts are checked again, so the
                                                                                // market swing must leave fills, placed and unplaced
                                                                                // quantities unchanged.
                                                                                if ( verifyEntryAndExit(con,v3Total,v3Filled,v3PartialFilled,v3Placed,v3NotFilled,cc,log) )
                                                                                {
                                                                                    succeed("passed");
                                                                                    pause();
                                                                                    // Open orders are cancelled only on the passing
                                                                                    // path, after succeed has been recorded.
                                                                                    pc.cancelAll();
                                                                                    pause();
                                                                                    pause();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
