/*
 * Runs a scripted trailing-stop check that attaches a standard exit to a sell stop entry that was
 * partly filled and repriced. It then fills more entry, fills part of the placed exit, lowers the
 * entry quantity and swings the market away and back. Every step sits inside the success of the
 * previous one, so the first null, false or mismatched fill count ends the run without succeed. A
 * single starting price snapshot prices the entry, replace and attach. verifyEntryAndExit checks
 * the contingency at four points, with the last set checked both before and after the market
 * moves.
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

public class StopAttachReplaceScenario extends TrailingStopTestBase
{
    /**
     * The script logged here lists the same counts as the v1 to v4 values in execute, so both must
     * be edited together.
     */
    public StopAttachReplaceScenario()
    {
        super("STOP - F - attach to replaced partial filled order, then fill order, fill placed, replace order quantity, then move market");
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
        appendLog("Fill Placed: +2");
        appendLog("Verify: Buy 15 STOP unplaced");
        appendLog("Verify: Buy 1 STOP placed");
        appendLog("Verify: Entry 3 / 18 filled");
        appendLog("Verify: Exit 2 / 18 filled");
        appendLog("Replace: 10 / 15 instead of 15 / 20");
        appendLog("Verify: Buy 10 unplaced");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Move market away: -10 ticks");
        appendLog("Move market closer: +10 ticks");
        appendLog("Verify: Buy 10 unplaced");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 2 filled");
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
        // 20 ordered less the 2 filled before attaching gives the 18 totals. replaceOrderQty later
        // sets the entry to 10 after 5 of the 20 have filled, which the log writes as 10 / 15
        // instead of 15 / 20.
        int orderQty = 20;
        int fill1 = 2;
        int fill2 = 3;
        int placedFill = 2;
        int replaceOrderQty = 10;
        int entryOffset = 50;
        int replaceOffset = 60;
        int attachOffset = 120;
        // Arguments for verifyEntryAndExit are, in order, total, filled, partial filled, placed
        // and not filled. Against the log, filled is the entry fill count, partial filled is the
        // exit fill count, placed is entry fills minus exit fills, and not filled is total minus
        // entry fills.
        int v1Total = 18;
        int v1Filled = 0;
        int v1PartialFilled = 0;
        int v1Placed = 0;
        int v1NotFilled = 18;
        // After the second entry fill of 3, placed is 3-0=3 and unplaced is 18-3=15.
        int v2Total = 18;
        int v2Filled = 3;
        int v2PartialFilled = 0;
        int v2Placed = 3;
        int v2NotFilled = 15;
        // After 2 of the 3 placed units are filled, placed drops to 3-2=1 and unplaced stays
        // 18-3=15.
        int v3Total = 18;
        int v3Filled = 3;
        int v3PartialFilled = 2;
        int v3Placed = 1;
        int v3NotFilled = 15;
        // Cutting the entry to 10 gives a total of 10 plus the 3 already filled since attach, so
        // 13, with unplaced 13-3=10; filled, exit fills and placed are unchanged.
        int v4Total = 13;
        int v4Filled = 3;
        int v4PartialFilled = 2;
        int v4Placed = 1;
        int v4NotFilled = 10;
        final PricesController pc;
        final Contract contract;
        final CVSOrder newOrder;
        final CVSOrder partFilledOrder;
        final CVSOrder newReplacedOrder;
        final CVSOrder filledOrder;
        final PriceSnapshot prc;
        final OrderContingency con;
        // Each step below runs only when the one before returned non-null, true or the expected
        // count; otherwise succeed and cancelAll are skipped.
        if ( loadAccount(cc,log) != null )
        {
            if ( (contract=loadContract(sym,cc,log)) != null )
            {
                if ( (pc=loadPricesController(s,contract,cc,log)) != null )
                {
                    // Only the snapshot taken next is used for pricing, so every offset is
                    // measured from the same starting bid and ask.
                    pc.sendPending();
                    if ( (prc=pc.createSnapshot()) != null )
                    {
                        // For a sell the stop sits below the bid: a bid of 100.00 with a 0.01 tick
                        // and 50 ticks gives 99.50, and the replace at 60 ticks gives 99.40.
                        if ( (newOrder=placeOrder(s,orderQty,contract,s==Side.BUY? prc.getDisplayAsk()+contract.getTickSize()*entryOffset : prc.getDisplayBid()-contract.getTickSize()*entryOffset,OrderType.STOP,cc,log)) != null )
                        {
                            if ( (partFilledOrder=fillOrder(newOrder,fill1,cc,log)) != null )
                            {
                                if ( (newReplacedOrder=replaceOrderPrice(partFilledOrder,s==Side.BUY? prc.getDisplayAsk()+contract.getTickSize()*replaceOffset : prc.getDisplayBid()-contract.getTickSize()*replaceOffset,cc,log)) != null )
                                {
                                    TrailingStopExitOrder o;
                                    // The exit is priced above the starting ask: an ask of 100.01
                                    // plus 120 ticks of 0.01 gives 101.21.
                                    if ( (o=createStandardDescriptor(newReplacedOrder,s==Side.BUY? prc.getDisplayBid()-contract.getTickSize()*attachOffset : prc.getDisplayAsk()+contract.getTickSize()*attachOffset,prc.getLast())) != null )
                                    {
                                        if ( (con=attachContingency(o,newReplacedOrder,cc,log)) != null )
                                        {
                                            if ( verifyEntryAndExit(con,v1Total,v1Filled,v1PartialFilled,v1Placed,v1NotFilled,cc,log) )
                                            {
                                                // The order returned by this fill is kept as
                                                // filledOrder because the quantity replace is later
                                                // applied to it rather than to newReplacedOrder.
                                                if ( (filledOrder=fillOrder(newReplacedOrder,fill2,cc,log)) != null )
                                                {
                                                    pause();
                                                    if ( verifyEntryAndExit(con,v2Total,v2Filled,v2PartialFilled,v2Placed,v2NotFilled,cc,log) )
                                                    {
                                                        // fillPlacedOrders must report exactly 2 filled; any
                                                        // other count, including fewer, stops the run.
                                                        if ( fillPlacedOrders(con,placedFill,cc,log) == placedFill )
                                                        {
                                                            pause();
                                                            if ( verifyEntryAndExit(con,v3Total,v3Filled,v3PartialFilled,v3Placed,v3NotFilled,cc,log) )
                                                            {
                                                                // The replace is made on the order from the second
                                                                // fill, and the v4 check right after expects only
                                                                // the total and unplaced quantity to drop.
                                                                if ( replaceOrderQty(filledOrder,replaceOrderQty,cc,log) != null )
                                                                {
                                                                    pause();
                                                                    if ( verifyEntryAndExit(con,v4Total,v4Filled,v4PartialFilled,v4Placed,v4NotFilled,cc,log) )
                                                                    {
                                                                        pause();
                                                                        log.log("Market: mkt = "+ pc.createSnapshot().getLast() + " start moving:");
                                                                        // Down 60 ticks, five steps of 2 down, five of 2 up,
                                                                        // then up 60: the net move is zero, with two pauses
                                                                        // after each move.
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
                                                                        // The v4 counts are checked again, so the market
                                                                        // swing must leave every count unchanged.
                                                                        if ( verifyEntryAndExit(con,v4Total,v4Filled,v4PartialFilled,v4Placed,v4NotFilled,cc,log) )
                                                                        {
                                                                            succeed("passed");
                                                                            pause();
                                                                            // Open orders are cancelled only after success has
                                                                            // been recorded.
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
