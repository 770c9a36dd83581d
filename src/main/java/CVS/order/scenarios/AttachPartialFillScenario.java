/*
 * Runs one scripted check of an OCO exit (trailing stop or split profitable exit) attached to a
 * limit sell entry, using helpers inherited from OcoExitDescriptorBase. The constructor only
 * writes the expected script to the log, and execute carries it out against prices driven by a
 * PricesController. In execute the entry is placed and filled, and the market is moved away and
 * back. The contingency is then saved to XML, the stop and one split are resized and partly filled
 * and resized again, and the saved XML is loaded onto the filled entry before the last fill. Every
 * helper result is checked, and a null or false result returns early without reaching succeed.
 */
package CVS.order.scenarios;

import CVS.collections.ObjectList;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.xml.XmlNode;

/*
 *	LMT - P
 *	
 *	attach to order, 
 *	move market, 
 *	save, 
 *	cxlr stop/split qty, 
 *	partial fill stop/split, 
 *	cxlr stop/split qty, 
 *	load
 *	
 *	Sell 5 @ASK + 100 ticks
 *	Attach Trailing Stop @ASK + 120 ticks, Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks
 *
 */

public class AttachPartialFillScenario extends OcoExitDescriptorBase
{
	/**
	 * Builds the scenario title and the expected steps shown in the log. The quantities in this
	 * text mirror the constants in execute, so changing a constant means changing the matching
	 * text by hand.
	 */
	public AttachPartialFillScenario()
	{
		super( "LMT - P" + " - attach to order, move market, save, cxlr stop/split qty, partial fill stop/split, cxlr stop/split qty, load" );

		appendLog( "Order: " + "Sell 5 @ASK + 100 ticks" );
		appendLog( "Attach: " + "OCO Trailing Stop @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks" );
		appendLog( "Verify: " + "Entry 0 filled" );
		appendLog( "Verify: " + "Buy 5 unplaced" );
		appendLog( "Verify: " + "Buy 0 placed" );
		appendLog( "Verify: " + "Buy 5 STOP" );
		appendLog( "Verify: " + "Exit 0 filled" );

		appendLog( "Fill order: " + "+5" );
		appendLog( "Verify: " + "Entry 5 filled" );
		appendLog( "Verify: " + "Buy 0 unplaced" );
		// The 5 placed buys are the two split orders of 3 and 2 lots; execute tells them apart by
		// exactly these sizes.
		appendLog( "Verify: " + "Buy 5 placed (3 + 2)" );
		appendLog( "Verify: " + "Buy 5 STOP" );
		appendLog( "Verify: " + "Exit 0 filled" );

		appendLog( "Move market away: " + "-4 ticks" );
		appendLog( "Move market closer: " + "+4 ticks" );
		appendLog( "Save" );

		appendLog( "Replace split 1: " + "Buy 3 @BID + 100" );
		appendLog( "           with: " + "Buy 6 @BID + 100" );
		appendLog( "Replace: " + "Buy 5 @ASK + 120 STOP" );
		appendLog( "   with: " + "Buy 9 @ASK + 120 STOP" );

		appendLog( "Partial fill split 1: " + "+1" );
		appendLog( "Partial fill stop:    " + "+2" );

		appendLog( "Replace split 1: " + "Buy 5 @BID + 100" );
		appendLog( "           with: " + "Buy 4 @BID + 100" );
		appendLog( "Replace: " + "Buy 7 @ASK + 120 STOP" );
		appendLog( "   with: " + "Buy 6 @ASK + 120 STOP" );
		appendLog( "Load" );

		appendLog( "Verify: " + "Entry 5 filled" );
		appendLog( "Verify: " + "Buy 0 unplaced" );
		appendLog( "Verify: " + "Buy 4 placed" );
		appendLog( "Verify: " + "Buy 5 STOP" );
		// Exit 3 filled is the sum of the two partial fills made after the save: 1 on the split
		// plus 2 on the stop.
		appendLog( "Verify: " + "Exit 3 filled" );

		appendLog( "Fill stop: " + "+5" );

		appendLog( "Verify: " + "Entry 5 filled" );
		appendLog( "Verify: " + "Buy 0 unplaced" );
		appendLog( "Verify: " + "Buy 0 placed" );
		appendLog( "Verify: " + "Buy 0 STOP" );
		// 8 filled is the earlier 3 plus the 5-lot stop fill.
		appendLog( "Verify: " + "Exit 8 filled");

		appendLog( "Status: " + "COMPLETE_FILLED" );
	}

	@Override
	protected void execute( ContingencyController controller, TestLogger logger )
	{
		// Fallback symbol, used only when the registry returns no primary contract.
		String symbolName = "ECL1-";
		final Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if( contract != null )
		{
			symbolName = contract.getName();
		}

		// Only SELL is exercised, so every side == Side.BUY test below takes the sell-side price.
		final Side side = Side.SELL;
		final int initialQty = 5;
		// Expected sizes of the two split orders, used after the market move to put the 3-lot
		// split into cvsOrder4.
		final int index2 = 2;
		final int splitPartialQty = 3;

		final int replaceSplitQty = 6;
		final int replaceStopQty = 9;
		final int replaceSplitQty2 = 4;
		final int replaceStopQty2 = 6;

		final int quoteDelta = 100;
		final int splitDelta = 100;
		final int stopDelta = 120;
		final int stopDelta2 = 120;

		final int partialFillQty = 1;
		final int partialStopFillQty = 2;
		final int fillStopQty = 5;

		// The four groups of expected values feed the four verifyEntryAndExit calls in order:
		// after attach, after the entry fill, after load, and after the stop fill.
		final int initialEntryQty = 5;
		final int initialEntryFilled = 0;
		final int initialUnplacedQty = 5;
		final int initialPlacedQty = 0;
		final int initialStopQty = 5;
		final int initialExitFilled = 0;

		final int postFill1EntryQty = 5;
		final int postFill1EntryFilled = 5;
		final int postFill1UnplacedQty = 0;
		final int postFill1PlacedQty = 5;
		final int postFill1StopQty = 5;
		final int postFill1ExitFilled = 0;

		final int postFill2EntryQty = 5;
		final int postFill2EntryFilled = 5;
		final int postFill2UnplacedQty = 0;
		final int postFill2PlacedQty = 4;
		final int postFill2StopQty = 5;
		final int postFill2ExitFilled = 3;

		final int postFill3EntryQty = 5;
		final int postFill3EntryFilled = 5;
		final int postFill3UnplacedQty = 0;
		final int postFill3PlacedQty = 0;
		final int postFill3StopQty = 0;
		final int postFill3ExitFilled = 8;

		final AccountDescription account = loadAccount( controller, logger );
		if( account == null )
		{
			return;
		}
		final Contract contract2 = loadContract( symbolName, controller, logger );
		if( contract2 == null )
		{
			return;
		}
		final PricesController pricesController = loadPricesController( side, contract2, controller, logger );
		if( pricesController == null )
		{
			return;
		}

		// Called before the snapshot is taken; every limit price below is computed from that one
		// snapshot and not from later quotes.
		pricesController.sendPending();

		final PriceSnapshot priceSnapshot = pricesController.createSnapshot();
		if( priceSnapshot == null )
		{
			return;
		}
		// For a sell, the entry limit is ask plus 100 ticks; with an ask of 50.00 and a tick of
		// 0.01 that is 51.00.
		final CVSOrder cvsOrder = placeOrder( side, initialQty, contract2, side == Side.BUY ? priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * quoteDelta ) : priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * quoteDelta ), controller, logger );
		if( cvsOrder == null )
		{
			return;
		}
		// Sell-side exit prices are stop at bid + 120 ticks and splits at bid - 100 and bid - 120
		// ticks, plus the last trade price; with bid 49.99 and tick 0.01 these are 51.19, 48.99
		// and 48.79.
		final OcoTrailingStopOrSplitExit ocoExitter = createStandardDescriptor( cvsOrder, side == Side.BUY ? priceSnapshot.getDisplayAsk() - ( contract2.getTickSize() * stopDelta ) : priceSnapshot.getDisplayBid() + ( contract2.getTickSize() * stopDelta ), side == Side.BUY ? priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * splitDelta ) : priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * splitDelta ), side == Side.BUY ? priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * stopDelta2 ) : priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * stopDelta2 ), priceSnapshot.getLast() );
		if( ocoExitter == null )
		{
			return;
		}

		pause();

		final OrderContingency orderExit = attachContingency( ocoExitter, cvsOrder, controller, logger );
		if( orderExit == null )
		{
			return;
		}

		pause();

		// Placed and stop quantities are passed as one sum, here 0 + 5 = 5, with all 5 unplaced
		// because the entry has no fill yet.
		if( !verifyEntryAndExit( orderExit, initialEntryQty, initialEntryFilled, initialExitFilled, initialPlacedQty + initialStopQty, initialUnplacedQty, controller, logger ) )
		{
			return;
		}
		// Fills all 5 lots. The returned order, not cvsOrder, is the one later given to
		// loadContingencyForOrder.
		final CVSOrder cvsOrder2 = fillOrder( cvsOrder, initialQty, controller, logger );
		if( cvsOrder2 == null )
		{
			return;
		}
		
		pause();
		
		if( !verifyEntryAndExit( orderExit, postFill1EntryQty, postFill1EntryFilled, postFill1ExitFilled, postFill1PlacedQty + postFill1StopQty, postFill1UnplacedQty, controller, logger ) )
		{
			return;
		}

		// move the market away in steps, then back
		logger.log( "Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:" );
		logger.indentIn();

		// Two steps of -2 ticks move the price 4 ticks away and the next loop's two +2 steps bring
		// it back, for a net move of zero; two pauses follow each step before the price is logged.
		for( int i2 = 0; i2 < 2; i2++ )
		{
			pricesController.adjustPrices( -2 );

			pause();
			pause();

			logger.log( "Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market." );
		}

		for( int i2 = 0; i2 < 2; i2++ )
		{
			pricesController.adjustPrices( +2 );

			pause();
			pause();

			logger.log( "Market moved closer 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting." );
		}

		logger.indentOut();
		logger.log( "Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving." );

		pause();

		// Order handles are fetched only after the market moves, since the logged text states that
		// the order is replaced while following the market.
		final OrderContingency stopExit = fetchMember( orderExit, OrderType.TRAILING_STOP_EXIT, controller, logger );
		if( stopExit == null )
		{
			return;
		}
		final CVSOrder cvsOrder3 = waitForFirstOrder( stopExit, controller, logger );
		if( cvsOrder3 == null )
		{
			return;
		}
		final OrderContingency splitExit = fetchMember( orderExit, OrderType.SPLIT_PROFITABLE_EXIT, controller, logger );
		if( splitExit == null )
		{
			return;
		}
		final ObjectList orderList = waitForPlacedOrders( splitExit, controller, logger );
		if( orderList == null )
		{
			return;
		}
		// Needs at least two placed split orders. If the list holds sizes [2, 3], they are swapped
		// so cvsOrder4 is the 3-lot split and cvsOrder5 the 2-lot; [3, 2] is kept as is.
		CVSOrder cvsOrder4 = (CVSOrder) orderList.get( 0 );
		CVSOrder cvsOrder5 = (CVSOrder) orderList.get( 1 );
		if( cvsOrder4.getTotalQty() == index2 && cvsOrder5.getTotalQty() == splitPartialQty )
		{
			cvsOrder4 = (CVSOrder) orderList.get( 1 );
			cvsOrder5 = (CVSOrder) orderList.get( 0 );
		}
		// The list is released once both orders are read; the two CVSOrder references stay in use
		// afterwards.
		orderList.release();
		// The XML is captured before any replace or partial fill, so the later load works from a
		// contingency saved in the 5 placed / 5 stop state while the live orders have since
		// changed.
		final XmlNode saveContingency = saveContingency( orderExit, controller, logger );
		if( saveContingency == null )
		{
			return;
		}

		pause();

		// Each replace or fill returns the order the next step must use. The split follows
		// cvsOrder6 → cvsFillOrder → cvsReplaceOrderQty, and the stop follows cvsOrder7 →
		// cvsFillOrder2 → cvsReplaceOrderQty2.
		final CVSOrder cvsOrder6 = replaceOrderQty( cvsOrder4, replaceSplitQty, controller, logger );
		if( cvsOrder6 == null )
		{
			return;
		}

		pause();

		final CVSOrder cvsOrder7 = replaceOrderQty( cvsOrder3, replaceStopQty, controller, logger );
		if( cvsOrder7 == null )
		{
			return;
		}

		pause();

		// 1 lot of the 6-lot split fills, leaving 5 open; next, 2 lots of the 9-lot stop fill,
		// leaving 7.
		final CVSOrder cvsFillOrder = fillOrder( cvsOrder6, partialFillQty, controller, logger );
		if( cvsFillOrder == null )
		{
			return;
		}

		pause();

		final CVSOrder cvsFillOrder2 = fillOrder( cvsOrder7, partialStopFillQty, controller, logger );
		if( cvsFillOrder2 == null )
		{
			return;
		}

		pause();

		// Cuts the split from 5 open lots to 4, which is the placed quantity expected after load.
		final CVSOrder cvsReplaceOrderQty = replaceOrderQty( cvsFillOrder, replaceSplitQty2, controller, logger );
		if( cvsReplaceOrderQty == null )
		{
			return;
		}

		pause();

		final CVSOrder cvsReplaceOrderQty2 = replaceOrderQty( cvsFillOrder2, replaceStopQty2, controller, logger );
		if( cvsReplaceOrderQty2 == null )
		{
			return;
		}

		pause();

		// The saved XML is loaded onto the order returned by the entry fill.
		final OrderContingency loadContingencyForOrder = loadContingencyForOrder( saveContingency, cvsOrder2, controller, logger );
		if( loadContingencyForOrder == null )
		{
			return;
		}

		pause();

		// Expected after load is 4 placed plus 5 stop, giving 9 for the combined argument, and 3
		// exit filled from the 1 + 2 partial fills.
		if( !verifyEntryAndExit( loadContingencyForOrder, postFill2EntryQty, postFill2EntryFilled, postFill2ExitFilled, postFill2PlacedQty + postFill2StopQty, postFill2UnplacedQty, controller, logger ) )
		{
			return;
		}

		final OrderContingency stopExit2 = fetchMember( loadContingencyForOrder, OrderType.TRAILING_STOP_EXIT, controller, logger );
		if( stopExit2 == null )
		{
			return;
		}
		// The stop order is read again from the loaded contingency instead of reusing
		// cvsReplaceOrderQty2.
		final CVSOrder cvsOrder11 = waitForFirstOrder( stopExit2, controller, logger );
		if( cvsOrder11 == null )
		{
			return;
		}
		// Fills 5 lots on the stop, after which the check expects 8 exit filled and nothing placed
		// or stopped.
		if( fillOrder( cvsOrder11, fillStopQty, controller, logger ) == null )
		{
			return;
		}

		pause();

		if( !verifyEntryAndExit( loadContingencyForOrder, postFill3EntryQty, postFill3EntryFilled, postFill3ExitFilled, postFill3PlacedQty + postFill3StopQty, postFill3UnplacedQty, controller, logger ) )
		{
			return;
		}

		// COMPLETE_FILLED is checked only after the quantities have matched.
		if( !verifyStatus( loadContingencyForOrder, OrderState2.COMPLETE_FILLED, controller, logger ) )
		{
			return;
		}

		// Reached only when every step passed; any early return above skips both succeed and
		// cancelAll.
		succeed( "passed" );

		pause();
		pricesController.cancelAll();
		pause();
	}
}
