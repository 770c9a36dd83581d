/*
 * Checks whether exit orders of an OCO exit, attached to a partly filled limit sell entry, are
 * marked manual or automated. execute places a 20-lot sell, fills 2 lots, reprices the order and
 * attaches the exit. It then scans the contract's PAPER working orders after the attach, after a
 * further 3-lot fill, and after each of five one-tick moves away from the market. Ids recorded in
 * the first two scans are left out of the later scans. ContingencyManager.isEnabled() decides
 * whether some of those orders must be manual or automated, and the quantities are verified again
 * once the market has returned.
 */
package CVS.order.scenarios;

import CVS.collections.ObjectListView;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency2.ContingencyManager;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

public class ManualAutomaticVerifyScenario extends OcoExitDescriptorBase
{
	/**
	 * Writes the title and expected steps to the log. Its counts of manual and automated orders
	 * correspond to the branches in execute's scans.
	 */
	public ManualAutomaticVerifyScenario()
	{
		super( "LMT - Q - Manual/Automatic orders verification" );

		appendLog( "Order: " + "Sell 20 @ASK + 100 ticks" );
		appendLog( "Fill: " + "+2" );
		appendLog( "Replace: " + "@ASK + 105 ticks" );
		appendLog( "Attach: " + "Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks" );
		// 18 is the 20 ordered minus the 2 filled before the attach.
		appendLog( "Verify: " + "Buy 18 unplaced (6 + 12)" );
		appendLog( "Verify: " + "Buy 0 placed" );
		appendLog( "Verify: " + "Buy 18 STOP" );
		appendLog( "Verify: " + "Entry 0 filled" );
		appendLog( "Verify: " + "Exit 0 filled" );

		appendLog( "Verify if order is manual: " + "isManual = true" );
		appendLog( "Fill Order: " + "+3" );

		appendLog( "Verify: " + "Buy 15 unplaced (5 + 10)" );
		appendLog( "Verify: " + "Buy 3 placed (1 + 2)" );
		appendLog( "Verify: " + "Buy 18 STOP" );
		appendLog( "Verify: " + "Entry 3 filled" );
		appendLog( "Verify: " + "Exit 0 filled" );

		// The ON/OFF choice in these lines is made in execute through
		// ContingencyManager.getInstance().isEnabled().
		appendLog( "Verify if 2 orders are automated, if Allow Interaction is ON: " + "isAutomated = true" );
		appendLog( "Verify if 1 order is manual, if Allow Interaction is ON: " + "isManual = true" );
		appendLog( "Verify if the 3 orders are automated, if Allow Interaction is OFF: " + "isAutomated = true" );

		appendLog( "Move market away: " + "-5 ticks" );

		appendLog( "Verify if the 5 orders are manual, if Allow Interaction is ON: " + "isManual = true" );
		appendLog( "Verify if the 5 orders are automated, if Allow Interaction is OFF: " + "isAutomated = true" );
		appendLog( "Move market closer: " + "+5 ticks" );

		appendLog( "Verify: " + "Buy 15 unplaced (5 + 10)" );
		appendLog( "Verify: " + "Buy 3 placed (1 + 2)" );
		appendLog( "Verify: " + "Buy 18 STOP" );
		appendLog( "Verify: " + "Entry 3 filled" );
		appendLog( "Verify: " + "Exit 0 filled" );
	}

	@Override
	protected void execute( ContingencyController controller, TestLogger logger )
	{
		String symbolName = "ECL1-";
		final Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if( contract != null )
		{
			symbolName = contract.getName();
		}

		final Side side = Side.SELL;
		// 2 lots fill before the attach and 3 after it, so the entry ends with 5 of 20 filled.
		final int initialQty = 20;
		final int fillQty = 2;
		final int postReplaceFillQty = 3;

		final int quoteDelta = 100;
		final int replaceDelta = 105;
		final int stopDelta = 170;
		final int splitDelta = 150;
		final int stopDelta2 = 170;

		// Expected entry quantity is the 18 lots still open when the exit is attached, not the
		// original 20.
		final int initialEntryQty = 18;
		final int initialEntryFilled = 0;
		final int initialExitFilled = 0;
		final int initialPlacedQty = 0;
		final int initialUnplacedQty = 18;
		final int initialStopQty = 18;

		final int postFillEntryQty = 18;
		// Expected entry filled is 3, not 5, so the check counts only the fill made after the
		// attach.
		final int postFillEntryFilled = 3;
		final int postFillExitFilled = 0;
		final int postFillPlacedQty = 3;
		final int postFillUnplacedQty = 15;
		final int postFillStopQty = 18;

		AccountDescription account = loadAccount( controller, logger );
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

		final PriceSnapshot priceSnapshot = pricesController.createSnapshot();
		if( priceSnapshot == null )
		{
			return;
		}
		final CVSOrder cvsOrder = placeOrder( side, initialQty, contract2, side == Side.BUY ? priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * quoteDelta ) : priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * quoteDelta ), controller, logger );
		if( cvsOrder == null )
		{
			return;
		}
		// Partial fill before the attach leaves 18 lots open.
		final CVSOrder cvsOrder2 = fillOrder( cvsOrder, fillQty, controller, logger );
		if( cvsOrder2 == null )
		{
			return;
		}
		// Reprices the remaining entry to ask + 105 ticks, e.g. 50.00 + 1.05 = 51.05. The returned
		// cvsOrder3 is used for the attach and for the later fill.
		final CVSOrder cvsOrder3 = replaceOrderPrice( cvsOrder2, side == Side.BUY ? priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * replaceDelta ) : priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * replaceDelta ), controller, logger );
		if( cvsOrder3 == null )
		{
			return;
		}
		// For a sell, the stop is at bid + 170 ticks and the splits are at bid - 150 and bid - 170
		// ticks.
		final OcoTrailingStopOrSplitExit ocoExitter = createStandardDescriptor( cvsOrder3, side == Side.BUY ? priceSnapshot.getDisplayAsk() - ( contract2.getTickSize() * stopDelta ) : priceSnapshot.getDisplayBid() + ( contract2.getTickSize() * stopDelta ), side == Side.BUY ? priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * splitDelta ) : priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * splitDelta ), side == Side.BUY ? priceSnapshot.getDisplayAsk() + ( contract2.getTickSize() * stopDelta2 ) : priceSnapshot.getDisplayBid() - ( contract2.getTickSize() * stopDelta2 ), priceSnapshot.getLast() );
		if( ocoExitter == null )
		{
			return;
		}
		final OrderContingency orderExit = attachContingency( ocoExitter, cvsOrder3, controller, logger );
		if( orderExit == null )
		{
			return;
		}

		// The stop quantity of 18 and placed quantity of 0 are passed as a sum of 18, with 18
		// unplaced.
		if( !verifyEntryAndExit( orderExit, initialEntryQty, initialEntryFilled, initialExitFilled, initialPlacedQty + initialStopQty, initialUnplacedQty, controller, logger ) )
		{
			return;
		}

		pause();

		// Every exit order in this first scan is checked as manual, but stdOid keeps only the id
		// of the last one found. Later scans skip that id.
		String stdOid = null;
		final ObjectListView workingOrdersForContract = OrderEntryAPI.getInstance().getWorkingOrdersForContract( account, TradingMode.PAPER, contract2 );
		if( workingOrdersForContract == null )
		{
			return;
		}
		for( final CVSOrder cvsOrder4 : (Iterable<CVSOrder>) workingOrdersForContract )
		{
			// A null entry in the list ends the run without a pass.
			if( cvsOrder4 == null )
			{
				return;
			}
			if( orderExit.orderRelation( cvsOrder4 ) == ContingencyRole.EXIT )
			{
				stdOid = cvsOrder4.getThisOrderId();
				if( !verifyManual( cvsOrder4, logger ) )
				{
					return;
				}
			}
		}

		pause();
		pause();

		// After this fill the expected values are placed 3 and unplaced 15 = 18 - 3, with the stop
		// still at 18.
		if( fillOrder( cvsOrder3, postReplaceFillQty, controller, logger ) == null )
		{
			return;
		}
		
		pause();

		boolean verified = verifyEntryAndExit( orderExit, postFillEntryQty, postFillEntryFilled, postFillExitFilled, postFillPlacedQty + postFillStopQty, postFillUnplacedQty, controller, logger );
		if( !verified )
		{
			return;
		}

		pause();
		pause();

		// Hold the ids of exit orders found in the second scan, in list order.
		String oid = null;
		String oid2 = null;
		String oid3 = null;
		final ObjectListView workingOrdersForContract2 = OrderEntryAPI.getInstance().getWorkingOrdersForContract( account, TradingMode.PAPER, contract2 );
		if( workingOrdersForContract2 == null )
		{
			return;
		}
		for( final CVSOrder cvsOrder5 : (Iterable<CVSOrder>) workingOrdersForContract2 )
		{
			if( cvsOrder5 == null )
			{
				return;
			}
			// Orders with the id stdOid are skipped. The first other exit order goes into oid and
			// must be automated, and the second goes into oid2 and must be automated. The third
			// goes into oid3 and must be manual when isEnabled() is true, and automated otherwise.
			// Any later exit order also takes the oid3 branch and overwrites it.
			if( orderExit.orderRelation( cvsOrder5 ) == ContingencyRole.EXIT && !cvsOrder5.getThisOrderId().equals( stdOid ) )
			{
				if( oid != null )
				{
					if( oid2 != null )
					{
						oid3 = cvsOrder5.getThisOrderId();
						if( ContingencyManager.getInstance().isEnabled() )
						{
							verified = verifyManual( cvsOrder5, logger );
						}
						else
						{
							verified = verifyAutomated( cvsOrder5, logger );
						}
					}
					else
					{
						oid2 = cvsOrder5.getThisOrderId();
						verified = verifyAutomated( cvsOrder5, logger );
					}
				}
				else
				{
					oid = cvsOrder5.getThisOrderId();
					verified = verifyAutomated( cvsOrder5, logger );
				}
				if( !verified )
				{
					return;
				}
			}
		}
		// verified still holds the earlier verifyEntryAndExit result, so if the scan finds no exit
		// orders the run goes on.
		if( !verified )
		{
			return;
		}

		pause();

		// move the market away in steps, checking the exit orders placed after each step, then back
		logger.log( "Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:" );
		logger.indentIn();

		// Five -1 steps move the price 5 ticks away. After each step and five pauses, the working
		// orders are scanned again.
		for( int i2 = 0; i2 < 5; i2++ )
		{
			pricesController.adjustPrices( -1 );

			pause();
			pause();

			logger.log( "Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market." );
			pause();
			pause();
			pause();

			final ObjectListView workingOrdersForContract3 = OrderEntryAPI.getInstance().getWorkingOrdersForContract( account, TradingMode.PAPER, contract2 );
			if( workingOrdersForContract3 == null )
			{
				return;
			}
			for( final CVSOrder order : (Iterable<CVSOrder>) workingOrdersForContract3 )
			{
				if( order == null )
				{
					return;
				}
				// Orders matching any of the four recorded ids are skipped; ids never set stay
				// null and match nothing. Each remaining exit order must be manual when
				// isEnabled() is true, and automated otherwise.
				if( !order.getThisOrderId().equals( stdOid ) && !order.getThisOrderId().equals( oid ) && !order.getThisOrderId().equals( oid2 ) && !order.getThisOrderId().equals( oid3 ) )
				{
					if( orderExit.orderRelation( order ) == ContingencyRole.EXIT )
					{
						if( ContingencyManager.getInstance().isEnabled() )
						{
							verified = verifyManual( order, logger );
						}
						else
						{
							verified = verifyAutomated( order, logger );
						}
						if( !verified )
						{
							return;
						}
					}
				}
			}
			if( !verified )
			{
				return;
			}
		}

		// Five +1 steps bring the price back to where it started, and nothing is checked during
		// these steps.
		for( int i2 = 0; i2 < 5; i2++ )
		{
			pricesController.adjustPrices( +1 );

			pause();
			pause();

			logger.log( "Market moved closer 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting." );
		}

		logger.indentOut();
		logger.log( "Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving." );

		pause();

		// Uses the same expected values as after the 3-lot fill, so the round trip must leave all
		// quantities unchanged.
		if( !verifyEntryAndExit( orderExit, postFillEntryQty, postFillEntryFilled, postFillExitFilled, postFillPlacedQty + postFillStopQty, postFillUnplacedQty, controller, logger ) )
		{
			return;
		}

		// Reached only when every check passed; early returns skip both succeed and cancelAll.
		succeed( "passed" );

		pricesController.cancelAll();

		pause();
		pause();
	}
}
