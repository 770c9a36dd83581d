/*
 * Runs a scripted trailing-stop check with a reversed exit attached to a sell stop entry that was
 * partly filled and repriced. It then alternates entry fills and placed-exit fills until both
 * sides are used up. The expected counts give twice as many exit units as entry units, so unplaced
 * starts at 36 for an entry of 18. Every step is nested inside the success of the previous one,
 * and the market is swung away and back midway. The run passes only if all seven count checks hold
 * and the contingency then reports COMPLETE_FILLED.
 */
package CVS.position.scenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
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

public class StopReversedAttachScenario extends TrailingStopTestBase
{
    /**
     * The script logged here carries the same counts as the v1 to v7 values in execute, so both
     * must change together.
     */
    public StopReversedAttachScenario()
    {
        super("STOP - G - attach reversed to a replaced partial filled order, then fill order, fill placed, then move market, then fill order and placed until depleted");
        appendLog("Order: Sell 20 @BID - 50 ticks");
        appendLog("Fill Order: +2");
        appendLog("Replace: @BID - 60 ticks");
        appendLog("Attach: @ASK + 120 ticks REVERSED");
        appendLog("Verify: Buy 36 STOP unplaced");
        appendLog("Verify: Buy 0 STOP placed");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +5");
        appendLog("Verify: Buy 26 STOP unplaced");
        appendLog("Verify: Buy 10 STOP placed");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 26 STOP unplaced");
        appendLog("Verify: Buy 8 STOP placed");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Move market away: -10 ticks");
        appendLog("Move market closer: +10 ticks");
        appendLog("Verify: Buy 26 STOP unplaced");
        appendLog("Verify: Buy 8 STOP placed");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill Order: +10");
        appendLog("Verify: Buy 6 STOP unplaced");
        appendLog("Verify: Buy 28 STOP placed");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill Placed: +14");
        appendLog("Verify: Buy 6 STOP unplaced");
        appendLog("Verify: Buy 14 STOP placed");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 16 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 0 STOP unplaced");
        appendLog("Verify: Buy 20 STOP placed");
        appendLog("Verify: Entry 18 filled");
        appendLog("Verify: Exit 16 filled");
        appendLog("Fill Placed: +20");
        appendLog("Verify: Buy 0 STOP unplaced");
        appendLog("Verify: Buy 0 STOP placed");
        appendLog("Verify: Entry 18 filled");
        appendLog("Verify: Exit 36 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger log)
    {
        // This symbol is used only when the registry has no primary contract; otherwise the
        // primary contract's name is loaded.
        String sym = "ECL1-";
        Contract c = OrderSlotRegistry.getInstance().getPrimary();
        if ( c != null ) sym = c.getName();
        Side s = Side.SELL;
        // 20 less the 2 filled before attaching gives a total of 18, which stays fixed at every
        // check since no quantity is replaced.
        int orderQty = 20;
        int fill1 = 2;
        int entryOffset = 50;
        int replaceOffset = 60;
        int attachOffset = 120;
        // Arguments for verifyEntryAndExit are total, filled, partial filled, placed and not
        // filled. Against the log, filled is entry fills, partial filled is exit fills, placed is
        // twice entry fills minus exit fills, and not filled is twice the entry not yet filled. At
        // v1 nothing is filled, so 2x18=36 units are unplaced.
        int v1Total = 18;
        int v1Filled = 0;
        int v1PartialFilled = 0;
        int v1Placed = 0;
        int v1NotFilled = 36;
        // After 5 entry units fill, placed is 2x5=10 and unplaced is 2x(18-5)=26.
        int fill2 = 5;
        int v2Total = 18;
        int v2Filled = 5;
        int v2PartialFilled = 0;
        int v2Placed = 10;
        int v2NotFilled = 26;
        // Filling 2 of the placed exit leaves 10-2=8 placed, while unplaced stays at 26.
        int fill3 = 2;
        int v3Total = 18;
        int v3Filled = 5;
        int v3PartialFilled = 2;
        int v3Placed = 8;
        int v3NotFilled = 26;
        // Entry reaches 5+10=15, giving placed 2x15-2=28 and unplaced 2x(18-15)=6.
        int fill4 = 10;
        int v4Total = 18;
        int v4Filled = 15;
        int v4PartialFilled = 2;
        int v4Placed = 28;
        int v4NotFilled = 6;
        // 14 exit fills bring exit filled to 2+14=16 and placed down to 28-14=14.
        int fill5 = 14;
        int v5Total = 18;
        int v5Filled = 15;
        int v5PartialFilled = 16;
        int v5Placed = 14;
        int v5NotFilled = 6;
        // The last 3 entry units make 18, so placed is 36-16=20 and nothing is unplaced.
        int fill6 = 3;
        int v6Total = 18;
        int v6Filled = 18;
        int v6PartialFilled = 16;
        int v6Placed = 20;
        int v6NotFilled = 0;
        // Filling all 20 placed units brings exit filled to 16+20=36, twice the 18 entry, with
        // nothing placed or unplaced.
        int fill7 = 20;
        int v7Total = 18;
        int v7Filled = 18;
        int v7PartialFilled = 36;
        int v7Placed = 0;
        int v7NotFilled = 0;
        PricesController pc;
        final Contract contract;
        final CVSOrder newEntryOrder;
        final CVSOrder replacedOrder;
        final CVSOrder newFilledOrder;
        final CVSOrder newOrder;
        final CVSOrder lastFilledOrder;
        final OrderContingency con;
        final PriceSnapshot prc;
        // Each step below runs only when the previous one returned non-null, true or the expected
        // count; a failure skips every later step, including succeed and cancelAll.
        if ( loadAccount(cc,log) != null )
        {
            if ( (contract=loadContract(sym,cc,log)) != null )
            {
                if ( (pc=loadPricesController(s,contract,cc,log)) != null )
                {
                    // The snapshot taken next is the only one used for pricing, so the entry,
                    // replace and attach offsets all start from the same bid and ask.
                    pc.sendPending();
                    if ( (prc=pc.createSnapshot()) != null )
                    {
                        // For a sell the stop sits below the bid: a bid of 100.00 with a 0.01 tick
                        // and 50 ticks gives 99.50, and the replace at 60 ticks gives 99.40.
                        if ( (newEntryOrder=placeOrder(s,orderQty,contract,s==Side.BUY? prc.getDisplayAsk()+contract.getTickSize()*entryOffset : prc.getDisplayBid()-contract.getTickSize()*entryOffset,OrderType.STOP,cc,log)) != null )
                        {
                            if ( (newFilledOrder=fillOrder(newEntryOrder,fill1,cc,log)) != null )
                            {
                                if ( (replacedOrder=replaceOrderPrice(newFilledOrder,s==Side.BUY? prc.getDisplayAsk()+contract.getTickSize()*replaceOffset : prc.getDisplayBid()-contract.getTickSize()*replaceOffset,cc,log)) != null )
                                {
                                    TrailingStopExitOrder o;
                                    // createReversedDescriptor is used here in place of the
                                    // standard descriptor, with the same ask plus 120 ticks price
                                    // (101.21 from an ask of 100.01) and the snapshot's last
                                    // price.
                                    if ( (o=createReversedDescriptor(replacedOrder,s==Side.BUY? prc.getDisplayBid()-contract.getTickSize()*attachOffset : prc.getDisplayAsk()+contract.getTickSize()*attachOffset,prc.getLast())) != null )
                                    {
                                        if ( (con=attachContingency(o,replacedOrder,cc,log)) != null )
                                        {
                                            if ( verifyEntryAndExit(con,v1Total,v1Filled,v1PartialFilled,v1Placed,v1NotFilled,cc,log) )
                                            {
                                                // newOrder holds the order from this fill. The later
                                                // fill of 10 targets it, and the fill of 3 targets
                                                // the order that fill returns, so each entry fill
                                                // uses the order returned by the one before.
                                                if ( (newOrder=fillOrder(replacedOrder,fill2,cc,log)) != null )
                                                {
                                                    pause();
                                                    if ( verifyEntryAndExit(con,v2Total,v2Filled,v2PartialFilled,v2Placed,v2NotFilled,cc,log) )
                                                    {
                                                        // Exactly 2 placed exit units must be reported
                                                        // filled for the run to go on.
                                                        if ( fillPlacedOrders(con,fill3,cc,log) == fill3 )
                                                        {
                                                            pause();
                                                            if ( verifyEntryAndExit(con,v3Total,v3Filled,v3PartialFilled,v3Placed,v3NotFilled,cc,log) )
                                                            {
                                                                pause();
                                                                log.log("Market: mkt = "+ pc.createSnapshot().getLast() + " start moving:");
                                                                // Down 60 ticks, then five steps of 2 down, five of
                                                                // 2 up, then up 60: the last price ends where it
                                                                // began.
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
                                                                // The v3 counts are checked again after the swing,
                                                                // so the market move must not change any count
                                                                // before entry fills resume.
                                                                if ( verifyEntryAndExit(con,v3Total,v3Filled,v3PartialFilled,v3Placed,v3NotFilled,cc,log) )
                                                                {
                                                                    pause();
                                                                    if ( (lastFilledOrder=fillOrder(newOrder,fill4,cc,log)) != null )
                                                                    {
                                                                        pause();
                                                                        if ( verifyEntryAndExit(con,v4Total,v4Filled,v4PartialFilled,v4Placed,v4NotFilled,cc,log) )
                                                                        {
                                                                            // Exactly 14 of the 28 placed units must be filled;
                                                                            // any other count stops the run.
                                                                            if ( fillPlacedOrders(con,fill5,cc,log) == fill5 )
                                                                            {
                                                                                pause();
                                                                                if ( verifyEntryAndExit(con,v5Total,v5Filled,v5PartialFilled,v5Placed,v5NotFilled,cc,log) )
                                                                                {
                                                                                    if ( fillOrder(lastFilledOrder,fill6,cc,log) != null )
                                                                                    {
                                                                                        pause();
                                                                                        if ( verifyEntryAndExit(con,v6Total,v6Filled,v6PartialFilled,v6Placed,v6NotFilled,cc,log) )
                                                                                        {
                                                                                            // All 20 placed units must be filled; a different
                                                                                            // count stops the run before the final checks.
                                                                                            if ( fillPlacedOrders(con,fill7,cc,log) == fill7 )
                                                                                            {
                                                                                                pause();
                                                                                                if ( verifyEntryAndExit(con,v7Total,v7Filled,v7PartialFilled,v7Placed,v7NotFilled,cc,log) )
                                                                                                {
                                                                                                    // The status check comes only after the final
                                                                                                    // counts, and requires COMPLETE_FILLED once entry
                                                                                                    // and exit are both exhausted.
                                                                                                    if ( verifyStatus(con,OrderState2.COMPLETE_FILLED,cc,log) )
                                                                                                    {
                                                                                                        succeed("passed");
                                                                                                        pause();
                                                                                                        // Open orders are cancelled only on the passing
                                                                                                        // path, after succeed.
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
                }
            }
        }
    }
}
