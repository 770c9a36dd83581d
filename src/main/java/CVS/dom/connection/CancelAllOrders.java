/*
 * Cancels a batch of orders in a set sequence and reports one outcome per order. sortOrders splits
 * the orders into four groups by side and by price against a reference price, sorts each group by
 * ticks and interleaves them. cancelOrders walks that sequence, sends each cancel through the
 * TradingSession for the order's account and gathers an OrderIdentity for each success or
 * reportable failure. A failure on one order is reported and never stops the loop.
 */
package CVS.dom.connection;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountStateProvider;
import CVS.orderentry2.OrderActionInfo;
import CVS.order.log.AuditEventBuilder;
import CVS.order.log.FieldTag;
import CVS.order.log.OrderActivityLogManager;
import CVS.order.log.OrderLogEntry;
import CVS.order.log.ParamMap;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.text.OeLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.Sorter;

/**
 * Cancels a list of orders.
 */
public class CancelAllOrders
{
  private CancelAllOrders()
  {
  }
  /**
   * Splits buys and sells by price against the reference price, sorts each
   * group by ticks and takes one order from each group in turn.
   */
  private static ObjectListView sortOrders(ObjectListView orders)
  {
    ObjectList buyLow = new ObjectList();
    ObjectList buyHigh = new ObjectList();
    ObjectList sellHigh = new ObjectList();
    ObjectList sellLow = new ObjectList();
    for ( int i = 0; i < orders.size(); i++ )
    {
      CVSOrder order = (CVSOrder) orders.get( i );
      // The reference price comes from calculateProfitLoss; a NaN here or in the order price sends
      // a buy to buyLow and a sell to sellHigh, since both flags then stay false.
      double referencePrice = OrderEntryAPI.getInstance().calculateProfitLoss( order, true );
      Contract contract = order.getContract();
      if ( order.getBuySell() == Side.BUY )
      {
        boolean atOrAbove = false;
        if ( !Double.isNaN( order.getPrice() ) && !Double.isNaN( referencePrice ) )
        {
          // The contract's own comparison is used when there is one, else a plain double
          // comparison; for example a buy at 101 against 100 goes to buyHigh, and a buy at 99 goes
          // to buyLow.
          if (contract != null)
            atOrAbove = (contract.compareValues( order.getPrice(), referencePrice ) >= 0);
          else
            atOrAbove = (Double.compare( order.getPrice(), referencePrice ) >= 0);  
        }
        if ( atOrAbove )
          buyHigh.add( order );
        else
          buyLow.add( order );
      }
      else
      {
        boolean below = false;
        if ( !Double.isNaN( order.getPrice() ) && !Double.isNaN( referencePrice ) )
        {
          // A sell below the reference, such as 99 against 100, goes to sellLow; equal or higher
          // goes to sellHigh.
          if (contract != null)
            below = (contract.compareValues( order.getPrice(), referencePrice ) < 0);
          else
            below = (Double.compare( order.getPrice(), referencePrice ) < 0);  
        }
        if ( below )
          sellLow.add( order );
        else
          sellHigh.add( order );
      }
    }
    // The false comparator puts the largest tick counts first in the two low groups, and the true
    // one puts the smallest first in the two high groups.
    Sorter.sort(buyLow, new OrderPriorityComparator( false ));
    Sorter.sort(buyHigh, new OrderPriorityComparator( true ));
    Sorter.sort(sellHigh, new OrderPriorityComparator( true ));
    Sorter.sort(sellLow, new OrderPriorityComparator( false ));
    ObjectList result = new ObjectList();
    // Each pass takes the head of every group in the fixed order buyLow, buyHigh, sellHigh,
    // sellLow and drops it, so groups of sizes 2, 1, 0, 1 take two passes.
    while ((buyLow.size() > 0) || (buyHigh.size() > 0) || (sellHigh.size() > 0) || (sellLow.size() > 0))
    {
      result.add( (CVSOrder) buyLow.first() );
      result.add( (CVSOrder) buyHigh.first() );
      result.add( (CVSOrder) sellHigh.first() );
      result.add( (CVSOrder) sellLow.first() );
      buyLow.removeRange( 0, 1 );
      buyHigh.removeRange( 0, 1 );
      sellHigh.removeRange( 0, 1 );
      sellLow.removeRange( 0, 1 );
    }
    return result.getView();
  }
  public static ObjectListView cancelOrders(AccountStateProvider session, ObjectListView orders, String tag, OrderEvent origin)
  {
    ObjectList results = new ObjectList();
    OrderActivityLogManager eventLog = OrderEntryAPI.getInstance().getEventHandler();
    ObjectListView sorted = sortOrders( orders );
    for ( int i = 0; i < sorted.size(); i++ )
    {
      CVSOrder order = (CVSOrder) sorted.get( i );
      try
      {
        MessageView account = order.getAccount();
        // Worked out before the session call so the catch block can tag its audit entry as paper
        // or live.
        boolean isPaper = account.getAccount() == FeedSource.PTS;
        try
        {
          TradingSession tradingSession = session.getSession( account );
          // With no session the order is only reported and gets no entry in the results.
          if ( tradingSession == null )
            EventReporter.report( "CXL ALL - null oe adapter detected", CancelAllOrders.class, "CVSCancelAllOrdersTool: Oe adapter was null for accountUID: " + account + " order not canceled: " + order );
          else
          {
            BaseOrder response = tradingSession.createOrderFromMessage( order.getAccount(), order.getTag( OrderLinkType.THIS_ORDER ), new LabeledQuote( tag, null ), new OrderActionInfo( origin ) );
            // When the session returns nothing, or a response without a source order, the identity
            // is built from the order that was asked to cancel.
            CVSOrder base = ( response != null ? response.getSourceOrder() : null );
            if ( base == null )
              base = order;
            OrderIdentity identity = new OrderIdentity( base );
            results.add( identity );
          }
        }
        catch( SessionException se )
        {
          OrderEntryNotificator.getInstance().showCommunicationError( se, order.getAccountRef(), "cancel order" );
          OeLogger.logger.logAtLevel( se.getMessage(), (byte) 3 );
          // Audit logging failures are printed and reported but do not change the outcome for this
          // order.
          try
          {
            if ( eventLog != null )
            {
              ParamMap params = AuditEventBuilder.buildCancelEvent( order.getAccountRef(), null, (isPaper ? TradingMode.PAPER : TradingMode.LIVE), false );
              params.put( FieldTag.MESSAGE, se.getMessage() );
              eventLog.recordItem( new OrderLogEntry( params ) );
            }
          }
          catch ( Exception ex )
          {
            ex.printStackTrace();
            ErrorReporter.report( ex, CancelAllOrders.class );
          }
          // Only INTERNAL_ERROR failures are left out of the results; other session errors come
          // back as an identity carrying the exception.
          if ( se.getErrorCode() != ErrorCode.INTERNAL_ERROR )
          {
            OrderIdentity identity = new OrderIdentity( order, se );
            results.add( identity );
          }
        }
      }
      catch ( Throwable error )
      {
        // Any other throwable, such as one from a null account, is reported and the order simply
        // has no result entry.
        ErrorReporter.report( error, CancelAllOrders.class );
      }
    }
    return results.getView();
  }
}
