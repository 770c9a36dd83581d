/*
 * Runs a scripted check of an OCO exit attached to a limit sell entry. After a save, the quantity
 * and price of the stop and the splits are replaced, and both splits are filled in full before the
 * saved XML is loaded. The constructor writes the expected steps to the log. execute places and
 * fills the entry, moves the market 4 ticks away and back, and finds the stop order and the two
 * split orders, telling the splits apart by size. It then saves, replaces, fills and loads. Every
 * inherited helper result is checked, and a null or false result returns early without succeed or
 * cancelAll.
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
 *	LMT - O
 *	
 *	attach to order, 
 *	move market, 
 *	save, 
 *	cxlr stop/split qty and price, 
 *	then fill splits, 
 *	load
 *	
 *	Sell 5 @ASK + 100 ticks
 *	Attach Trailing Stop @ASK + 120 ticks, Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks
 *
 */

public class AttachSplitFillScenario extends OcoExitDescriptorBase
{
	/**
	 * Builds the title and the expected steps for the log. The quantities and tick offsets written
	 * here must be kept in step with the constants in execute by hand.
	 */
	public AttachSplitFillScenario()
	{
		super( "LMT - O" + " - attach to order, move market, save, cxlr stop/split qty and price, then fill splits, load" );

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
		appendLog( "Verify: " + "Buy 5 placed (3 + 2)" );
		appendLog( "Verify: " + "Buy 5 STOP" );
		appendLog( "Verify: " + "Exit 0 filled" );

		appendLog( "Move market away: " + "-4 ticks" );
		appendLog( "Move market closer: " + "+4 ticks" );
		appendLog( "Save" );

		// Split 2 is the 2-lot order, held as cvsOrder5 in execute; cutting it to 1 lot and the
		// stop to 3 lots sets up the later fills of 3 + 1.
		appendLog( "Replace split 2: " + "Buy 2 @ASK + 120" );
		appendLog( "           with: " + "Buy 1 @ASK + 120" );
		appendLog( "Replace: " + "Buy 5 @ASK + 120 STOP" );
		appendLog( "   with: " + "Buy 3 @ASK + 120 STOP" );

		appendLog( "Replace split 1: " + "Buy 3 @BID + 100" );
		appendLog( "           with: " + "Buy 3 @BID + 95" );
		appendLog( "Replace: " + "Buy 3 @ASK + 120 STOP" );
		appendLog( "   with: " + "Buy 3 @ASK + 115 STOP" );

		appendLog( "Fill split 1: " + "+3" );
		appendLog( "Fill split 2: " + "+1" );
		appendLog( "Load" );

		appendLog( "Verify: " + "Entry 5 filled" );
		appendLog( "Verify: " + "Buy 0 unplaced" );
		appendLog( "Verify: " + "Buy 0 placed" );
		appendLog( "Verify: " + "Buy 0 STOP" );
		// 4 filled = 3 on split 1 + 1 on split 2. With no placed or stop quantity left, the status
		// is expected to be COMPLETE_FILLED.
		appendLog( "Verify: " + "Exit 4 filled");

		appendLog( "Status: " + "COMPLETE_FILLED" );
	}

	@Override
	protected void execute( ContingencyController controller, TestLogger logger )
	{
		// Fallback symbol, used only when the registry has no primary contract.
		String symbolName = "ECL1-";
		final Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if( contract != null )
		{
			symbolName = contract.getName();
		}

		// Only SELL runs, so each side == Side.BUY test below resolves to the sell-side price.
		final Side side = Side.SELL;
		final int initialQty = 5;
		// Expected sizes of the two split orders, used to make cvsOrder4 the 3-lot split and
		// cvsOrder5 the 2-lot split.
		final int index2 = 2;
		final int splitPartialQty = 3;
		// Applied to the 2-lot split (cvsOrder5), reducing it to 1 lot.
		final int replaceSplit1Qty = 1;
		final int replaceStopQty = 3;

		final int quoteDelta = 100;
		final int splitDelta = 100;
		final int stopDelta = 120;
		final int stopDelta2 = 120;
		// Replacement price offsets: split 1 moves from 100 to 95 ticks below bid, and the stop
		// from 120 to 115 ticks above bid.
		final int splitReplaceDelta = 95;
		final int stopReplaceDelta = 115;

		final int fillSplitQty = 3;
		final int fillSplitQty2 = 1;

		final int initialEntryQty = 5;
		final int initialEntryFilled = 0;
		final int initialUnplacedQty = 5;
		final int initialPlacedQty = 0;
		final int initialStopQty = 5;
		final int initialExitFilled = 0;

		final int postFillEntryQty = 5;
		final int postFillEntryFilled = 5;
		final int postFillUnplacedQty = 0;
		final int postFillPlacedQty = 5;
		final int postFillStopQty = 5;
		final int postFillExitFilled = 0;

		// Expected values for the single check after load: the exit total of 4 and no placed or
		// stop quantity left.
		final int postLoadEntryQty = 5;
		final int postLoadEntryFilled = 5;
		final int postLoadUnplacedQty = 0;
		final int postLoadPlacedQty = 0;
		final int postLoadStopQty = 0;
		final int postLoadExitFilled = 4;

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

		pricesController.sendPending();

		// All prices, including the later replacement prices, come from this one snapshot.
		final PriceSnapshot priceSnapshot = pricesController.createSnapshot();
		if( priceSnapshot == null )
		{
			return;
		}
		
		// For a sell, the entry limit is ask + 100 ticks, for example 50.00 + 100 × 0.01 = 51.00.
		final CVSOrder cvsOrder = placeOrder( side, initialQty, contract2, side == Side.BUY ? priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * quoteDelta ) : priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * quoteDelta ), controller, logger );
		if( cvsOrder == null )
		{
			return;
		}
		
		// The stop is at bid + 120 ticks, and the splits are at bid - 100 and bid - 120 ticks.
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

		// The stop quantity of 5 and placed quantity of 0 are passed as one sum of 5, with 5
		// unplaced.
		if( !verifyEntryAndExit( orderExit, initialEntryQty, initialEntryFilled, initialExitFilled, initialPlacedQty + initialStopQty, initialUnplacedQty, controller, logger ) )
		{
			return;
		}
		// The returned filled entry is kept because it is the order the saved XML is later loaded
		// onto.
		final CVSOrder cvsFilledEntry = fillOrder( cvsOrder, initialQty, controller, logger );
		if( cvsFilledEntry == null )
		{
			return;
		}
		
		pause();
		
		if( !verifyEntryAndExit( orderExit, postFillEntryQty, postFillEntryFilled, postFillExitFilled, postFillPlacedQty + postFillStopQty, postFillUnplacedQty, controller, logger ) )
		{
			return;
		}

		// move the market away in steps, then back
		logger.log( "Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:" );
		logger.indentIn();

		// Net market move is zero: two -2 steps followed by two +2 steps, with two pauses after
		// each step.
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
		// Needs at least two placed split orders. Sizes [2, 3] are swapped so cvsOrder4 holds the
		// 3-lot split, while [3, 2] stays as is.
		CVSOrder cvsOrder4 = (CVSOrder) orderList.get( 0 );
		CVSOrder cvsOrder5 = (CVSOrder) orderList.get( 1 );
		if( cvsOrder4.getTotalQty() == index2 && cvsOrder5.getTotalQty() == splitPartialQty )
		{
			cvsOrder4 = (CVSOrder) orderList.get( 1 );
			cvsOrder5 = (CVSOrder) orderList.get( 0 );
		}
		orderList.release();
		// Saved before any replace, so the load at the end starts from the pre-replace state while
		// the live orders have been resized, repriced and filled.
		final XmlNode saveContingency = saveContingency( orderExit, controller, logger );
		if( saveContingency == null )
		{
			return;
		}

		pause();

		// Order handles are chained through each call's return value: cvsOrder5 → cvsOrder6 for
		// split 2, cvsOrder3 → cvsOrder7 → cvsOrder9 for the stop, and cvsOrder4 → cvsOrder8 for
		// split 1.
		final CVSOrder cvsOrder6 = replaceOrderQty( cvsOrder5, replaceSplit1Qty, controller, logger );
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

		// The new split price uses the original snapshot, not the quotes after the market move.
		// For a sell it is bid - 95 ticks, e.g. 49.99 - 0.95 = 49.04 with a tick of 0.01.
		final CVSOrder cvsOrder8 = replaceOrderPrice( cvsOrder4, side == Side.BUY ? priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * splitReplaceDelta ) : priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * splitReplaceDelta ), controller, logger );
		if( cvsOrder8 == null )
		{
			return;
		}

		pause();

		// The stop price is bid + 115 ticks, e.g. 49.99 + 1.15 = 51.14. It is applied to
		// cvsOrder7, the stop as returned by its quantity replace.
		final CVSOrder cvsOrder9 = replaceOrderPrice( cvsOrder7, side == Side.BUY ? priceSnapshot.getDisplayAsk() - ( contract2.getTickSize() * stopReplaceDelta ) : priceSnapshot.getDisplayBid() + ( contract2.getTickSize() * stopReplaceDelta ), controller, logger );
		if( cvsOrder9 == null )
		{
			return;
		}

		pause();

		// Split 2 fills its single lot first, then split 1 fills all 3 lots, so 4 lots in total
		// have exited.
		final CVSOrder cvsOrder10 = fillOrder( cvsOrder6, fillSplitQty2, controller, logger );
		if( cvsOrder10 == null )
		{
			return;
		}

		pause();

		final CVSOrder cvsOrder11 = fillOrder( cvsOrder8, fillSplitQty, controller, logger );
		if( cvsOrder11 == null )
		{
			return;
		}

		pause();

		// Loaded only after both fills, so the check expects 0 placed, 0 stop and 4 exit filled.
		final OrderContingency loadContingencyForOrder = loadContingencyForOrder( saveContingency, cvsFilledEntry, controller, logger );
		if( loadContingencyForOrder == null )
		{
			return;
		}

		pause();

		if( !verifyEntryAndExit( loadContingencyForOrder, postLoadEntryQty, postLoadEntryFilled, postLoadExitFilled, postLoadPlacedQty + postLoadStopQty, postLoadUnplacedQty, controller, logger ) )
		{
			return;
		}

		// The status is checked only once the quantities have matched.
		if( !verifyStatus( loadContingencyForOrder, OrderState2.COMPLETE_FILLED, controller, logger ) )
		{
			return;
		}

		// Reached only on full success; early returns skip both succeed and cancelAll.
		succeed( "passed" );

		pause();
		pricesController.cancelAll();
		pause();
	}
}
