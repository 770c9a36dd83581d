package CVS.q.j.buysell;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.quotes.QuoteModel;
import CVS.q.j.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.util.ErrorReporter;
import CVS.action.Action2;

import java.awt.Component;

/**
 * Performs operations related to order placing on buy / sell click. 
 */
class OrderPlacer
  extends LifecycleObject
{
  /** the parent component */
  private Component component = null;
  
  /** the order entry settings model */
  private OrderEntrySettings model = null;
  
  /**
   * Create new OrderPlacer.
   */
  public OrderPlacer(Component cp, OrderEntrySettings m)
  {
    this.component = cp;
    this.model = m;
  }
  
  
  /**
   * Release all resources held by this object.
   */
  @Override
  public void release()
  {
    if (isReleased2()) return;
    else
    {
      model = null;
      component = null;
      super.release();
    }
  }
  
  
  /**
   * Place a buy order.
   */
  public void placeBuyOrder(QuoteColumn col, QuoteModel qm)
  {
    try
    {
      Contract u = qm.getUnderlying();
      // May be NaN when the column has no value; it goes to the order unchanged as the limit.
      double d = priceFor(col, qm);
      // Quantity depends only on the symbol and not on the column.
      int q = quantityFor(col, qm);
      // place buy order
      submitOrder(Side.BUY, q, u, d, col);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy/sell buttons - place buy order");
    }
  }
  
  
  /**
   * Place a sell order.
   */
  public void placeSellOrder(QuoteColumn col, QuoteModel qm)
  {
    try
    {
      Contract u = qm.getUnderlying();
      double d = priceFor(col, qm);
      int q = quantityFor(col, qm);
      // place sell order
      submitOrder(Side.SELL, q, u, d, col);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy/sell buttons - place sell order");
    }
  }
  
  
  /**
   * Select preferred price for the underlying / column combination.
   */
  public double priceFor(QuoteColumn col, QuoteModel qm)
  {
    // An unknown or null column yields NaN.
    double d = Double.NaN;
    if (col == QuoteColumn.BID)
    {
      // use bid
      d = qm.getValueFor("bd");
    }
    else if (col == QuoteColumn.ASK)
    {
      // use ask
      d = qm.getValueFor("ak");
    }
    else if (col == QuoteColumn.LAST)
    {
      // use last <- settlement <- prior settlement
      d = qm.getValueFor("ls");
      // The LAST fallback is last, then settlement, then prior settlement; the first value that is
      // not NaN wins.
      if (Double.isNaN(d)) d = qm.getValueFor("st");
      if (Double.isNaN(d)) d = qm.getValueFor("ps");
    }
    return(d);
  }
  
  
  /**
   * Obtain preferred quantity for the underlying / column combination.
   */
  public int quantityFor(QuoteColumn col, QuoteModel qm)
  {
    // the column is not used
    int q = CVS.orderentry.OrderEntrySettings.getInstance().getQuantityForSymbol(qm.getUnderlying());
    return(q);
  }
  
  
  
  /**
   * Create and submit a particular order.
   */
  public void submitOrder(Side side, long quantity, Contract u, double lmt, 
    QuoteColumn col)
  {
    try
    {
      // Always a limit order at the column price, with NaN passed as the stop price.
      OrderType type = OrderType.LIMIT;
      double stp = Double.NaN;
      AccountDescription accnt = CVS.orderentry.OrderEntrySettings.getInstance().getDefaultAccount();
      // The long quantity is clamped into int range before building the order.
      int q = OrderEntryUtilities.clampToInt(quantity);
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      MultiLegOrder order = OrderEntryFactory.buildOrder(accnt, side, q,
        u, lmt, type, stp);
      String ql = col.toString();
      String bs = "Sell";
      if (side == Side.BUY) bs = "Buy";
      MessageView mvi = null;
      // With no default account the event gets a null view.
      if (accnt != null) mvi = accnt.getDescriptor();
      // The event text records the contract, column label and button that produced the order.
      OrderEvent oe = new OrderEvent(mvi, "EQT -> contract: " + 
        OrderEntryUtilities.getPreferredContract(u) +
        ", columnName: " + ql + ", button: " + bs, "user action", 
        "Quote Monitor");
      
      Action2 anAction = OrderActionFactory.createAction(
          PreviewMode.CUSTOM, accnt, order, null, oe);
      
      api.getSession().perform(anAction, null);
    }
    catch (Throwable t)
    {
      // Failures are only reported, so the buy and sell callers never see an exception.
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy/sell buttons - place order");
    }
    return;
  }
  
  
} // end class OrderPlacer
