/*
 * Turns a click on a quote column into a limit-order preview request. placeBuyOrder and
 * placeSellOrder read the price and size that belong to the clicked column, then hand them to
 * placeOrder. placeOrder builds a limit order on the default account from settings, pairs it with
 * an event describing the click, wraps both in a PREVIEW-mode action and submits it through the
 * order-entry session. Each public order method catches any Throwable and reports it, so a failed
 * attempt never reaches the table's mouse handling.
 */
package CVS.monitor.ui;

import CVS.LifecycleObject;
import CVS.action.Action2;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.QuoteModel;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.util.ErrorReporter;

import java.util.Objects;

public class BuySellRunner extends LifecycleObject
{
	/**
	 * Price and size are read before placeOrder, so the order uses the quote values as they are
	 * at click time.
	 */
	public void placeBuyOrder( String columnName, QuoteModel quote )
	{
		// A null quote or a null column throws inside this block and is reported with the quote's
		// text instead of being thrown to the caller.
		try
		{
			final Contract contract = quote.getUnderlying();
			final double price = priceFor( columnName, quote );
			final long quantity = sizeFor( columnName, quote );

			placeOrder( Side.BUY, quantity, contract, price, columnName );
		}
		catch( final Throwable ex )
		{
			ErrorReporter.report( ex, getClass(), "BuySellRunner - placeBuyOrder() - " + quote );
		}
	}

	/**
	 * Same steps as placeBuyOrder with Side.SELL, so a sell from the "bid" column is priced from
	 * the bid field.
	 */
	public void placeSellOrder( String columnName, QuoteModel quote )
	{
		try
		{
			final Contract contract = quote.getUnderlying();
			final double price = priceFor( columnName, quote );
			final long quantity = sizeFor( columnName, quote );

			placeOrder( Side.SELL, quantity, contract, price, columnName );
		}
		catch( final Throwable ex )
		{
			ErrorReporter.report( ex, getClass(), "BuySellRunner - placeSellOrder() - " + quote );
		}
	}

	/**
	 * The column picks the quote field. "ask" and "ask size" share one field, and "bid" and "bid
	 * size" share another. Any other column, including "order entry", leaves the result NaN.
	 */
	public double priceFor( String columnName, QuoteModel quote )
	{
		double rate = Double.NaN;
		// A switch on a String throws NullPointerException for a null column; the calling order
		// methods catch and report it.
		switch( columnName )
		{
			case "ask":
			case "ask size":
				rate = quote.getValueFor( "ak" );
				break;

			case "bid":
			case "bid size":
				rate = quote.getValueFor( "bd" );
				break;

			case "last":
				rate = quote.getValueFor( "ls" );
				// Fallback chain: when "ls" is NaN, "st" is tried, then "ps". If all three are
				// NaN, NaN is returned.
				if( Double.isNaN( rate ) )
					rate = quote.getValueFor( "st" );
				if( Double.isNaN( rate ) )
					rate = quote.getValueFor( "ps" );
				break;
		}

		return rate;
	}

	/**
	 * The default is the per-symbol quantity from settings. Only the two size columns replace it
	 * with the quote's size, and only when that size is positive. For example, "bid size" with
	 * bdsz 0 keeps the default, while bdsz 300 gives 300. Objects.equals lets a null column fall
	 * through to the default.
	 */
	public long sizeFor( String columnName, QuoteModel quote )
	{
		// default
		long quantity = OrderEntrySettings.getInstance().getQuantityForSymbol( quote.getUnderlying() );

		if ( Objects.equals( columnName, "bid size" ) )
		{
			long bdsz = quote.getRoundedLong( "bdsz" );
			if (bdsz > 0) quantity = bdsz;
		}
		else if ( Objects.equals( columnName, "ask size" ) )
		{
			long aksz = quote.getRoundedLong( "aksz" );
			if (aksz > 0) quantity = aksz;
		}

		return quantity;
	}

	/**
	 * The order type is always LIMIT with a NaN stop price. The action is created in PREVIEW mode
	 * rather than being submitted as a live order.
	 */
	public void placeOrder( Side side, long quantity, Contract contract, double price, String columnName )
	{
		try
		{
			final OrderType type = OrderType.LIMIT;
			final double stopPrice = Double.NaN;
			final AccountDescription account = OrderEntrySettings.getInstance().getDefaultAccount();

			// buildOrder takes an int, so the long quantity is narrowed through clampToInt first.
			final int intQuantity = OrderEntryUtilities.clampToInt( quantity );
			final OrderEntryAPI api = OrderEntryAPI.getInstance();

			// builds a new limit order
			MultiLegOrder order = OrderEntryFactory.buildOrder( account, side, intQuantity, contract, price, type, stopPrice );

			// builds an order event
			OrderEvent event = createEvent( side, contract, columnName, account );

			// builds an order preview action
			Action2 action = OrderActionFactory.createAction( PreviewMode.PREVIEW, account, order, null, event );

			// submit the order via the api
			api.getSession().submit( action, null );
		}
		catch( final Throwable ex )
		{
			ErrorReporter.report( ex, getClass(), "BuySellRunner - placeOrder()" );
		}
	}

	private static OrderEvent createEvent( Side side, Contract contract, String columnName, AccountDescription account )
	{
		// Any side other than BUY is labelled "Sell". A null account gives a null view instead of
		// failing, and the event text records the contract, the clicked column and the button.
		final String button = (side == Side.BUY) ? "Buy" : "Sell";
		final MessageView view = (null != account) ? account.getDescriptor() : null;
		return new OrderEvent( view, "EQTMonitor -> contract: " + OrderEntryUtilities.getPreferredContract( contract ) + ", columnName: " + columnName + ", button: " + button, "user action", "Quote Monitor" );
	}
}
