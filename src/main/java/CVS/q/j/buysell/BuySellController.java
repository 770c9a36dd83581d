package CVS.q.j.buysell;

import CVS.LifecycleObject;
import CVS.order.Side;
import CVS.quotes.QuoteModel;
import CVS.q.j.orderentry.OrderEntrySettings;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;

/**
 * This is an attempt to centralize and further organize most of the behavior
 * that deals with the quote monitor "live trading" buttons.
 */
public class BuySellController 
  extends LifecycleObject
{
  /** tracks items of state that are relevant to buy / sell rendering */
  private BuySellPropertiesMonitor state = null;
  
  /** renderer for ask column */
  private BuyRenderer askRenderer = null;
  
  /** renderer for bid column */
  private SellCellRenderer bidRenderer = null;
  
  /** renderer for last column */
  private BuySellRenderer lastRenderer = null;
  
  /** handles order placing tasks */
  private OrderPlacer orderPlacer = null;
  
  /** 
   * handles hovering - shows the price selector
   */
  private BuySellPriceSelector orderHandler = null;
  
  
  
  /* Construction                                                                 */
  /*------------------------------------------------------------------------------*/
  public BuySellController(Component cp, OrderEntrySettings model)
  {
    state = new BuySellPropertiesMonitor(model);
    // Each column has one renderer instance shared by all of its cells, and decorateRenderer
    // reconfigures it on every call.
    askRenderer = new BuyRenderer();
    bidRenderer = new SellCellRenderer();
    lastRenderer = new BuySellRenderer();
    orderPlacer = new OrderPlacer(cp, model);
    // The selector is built on top of orderPlacer.
    orderHandler = new BuySellPriceSelector(cp, orderPlacer);
    return;
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/
  
  
  
  /* Responsibilities                                                         */
  /*--------------------------------------------------------------------------*/
  @Override
  public void release()
  {
    if (isReleased2()) return;
    else
    {
      // The selector is released before the placer it was given, then the renderers, the state,
      // and finally the parent.
      orderHandler.release();
      orderPlacer.release();
      bidRenderer.release();
      askRenderer.release();
      lastRenderer.release();
      state.release();
      super.release();
    }
  }
  
  
  /**
   * Check if this column / cell is "enabled" for buy / sell.
   */
  public boolean isEnabled(QuoteColumn col, QuoteModel qm)
  {
    // Returns false for null arguments, when buying is disabled (this gate covers all three
    // columns), or when the column has no numeric price.
    boolean b = false;
    try
    {
      if ((col != null) && (qm != null))
      {
        if (state.isBuyEnabled() && (qm != null))
        {
          if (col == QuoteColumn.BID)
          {
            // check bid
            double d = qm.getValueFor("bd");
            if (qm.isNumber(d)) b = true;
          }   
          else if (col == QuoteColumn.ASK)
          {
            // check ask
            double d = qm.getValueFor("ak");
            if (qm.isNumber(d)) b = true;
          }
          else if (col == QuoteColumn.LAST)
          {
            // check last + settlement + prior settlement
            double d = qm.getValueFor("ls");
            // LAST falls back to settlement and then to prior settlement, in the same order as
            // OrderPlacer.priceFor.
            if (!qm.isNumber(d)) d = qm.getValueFor("st");
            if (!qm.isNumber(d)) d = qm.getValueFor("ps");
            if (qm.isNumber(d)) b = true;
          }
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy / sell controller - check if it's enabled");
    }
    return(b);
  }
  
  
  /**
   * Create a decorated renderer for the passed in renderer, column / cell 
   * and underlying quote model.
   */
  public TableCellRenderer decorateRenderer(TableCellRenderer r, QuoteColumn col, 
    QuoteModel qm)
  {
    // If the cell is not enabled or the column is unknown, r is returned unchanged.
    TableCellRenderer dreg = r;
    try
    {
      if (isEnabled(col, qm))
      {
        // pip - character used for keyboard navigation
        char c = ' ';
        
        // select the renderer to return
        if (col == QuoteColumn.BID)
        {
          bidRenderer.setDelegate(r);
          if (col == QuoteColumn.BID) c = qm.getFormatChar();
          // The bid renderer takes its character through typeCharacter, not setShortcut.
          bidRenderer.typeCharacter(c);
          dreg = bidRenderer;
        }
        else if (col == QuoteColumn.ASK)
        {
          askRenderer.setDelegate(r);
          if (col == QuoteColumn.ASK) c = qm.getFormatChar(); 
          askRenderer.setShortcut(c);
          dreg = askRenderer;
        }
        else if (col == QuoteColumn.LAST)
        {
          lastRenderer.setDelegate(r);
          if (col == QuoteColumn.LAST) c = qm.getFormatChar();
          lastRenderer.setShortcut(c);
          // The shared renderer now draws with delegate r until the next call replaces it.
          dreg = lastRenderer;
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy / sell controller - decorate the renderer");
    }
    return(dreg);
  }
  
  
  /**
   * Check if this is a click / motion event (i.e. is this event interesting?)
   */
  public boolean isClickEvent(MouseEvent e)
  {
    // Clicks need only buying to be enabled; mouse moves also require selling to be enabled.
    boolean b = false;
    if ((e != null) && (state.isBuyEnabled()))
    {
      if (e.getID() == MouseEvent.MOUSE_CLICKED)
      {
        b = true;
      }
      else if (e.getID() == MouseEvent.MOUSE_MOVED)
      {
        b = state.isSellEnabled();
      }
    }
    return(b);
  }
  
  
  /**
   * Route the MouseEvent to the right sub-routine for further processing.
   */
  public boolean handleEvent(MouseEvent e, Rectangle rec, QuoteColumn col, 
    QuoteModel qm)
  {
    // Events other than a click or a move are never handled and return false.
    boolean b = false;
    if (e != null)
    {
      if (e.getID() == MouseEvent.MOUSE_CLICKED)
      {
        // check if clicked (LMB) on button
        b = handleClick(e, rec, col, qm);
      }
      else if (e.getID() == MouseEvent.MOUSE_MOVED)
      {
        // check if hovered on button
        b = handleHover(e, rec, col, qm);
      }
    }
    return(b);
  }
  
  /**
   * Check if need to generate event and, if yes, do it.
   */
  private boolean handleClick(MouseEvent e, Rectangle rec, QuoteColumn col, 
    QuoteModel qm)
  {
    boolean b = false;
    try
    {
      // Only the left button places orders, and only on enabled cells.
      if ((e.getButton() == MouseEvent.BUTTON1) && (isEnabled(col, qm)))
      {
        if (col == QuoteColumn.BID)
        {
          if (bidRenderer.isInsideButton(e, rec))
          {
            // clicked on sell button
            orderPlacer.placeSellOrder(col, qm);
            b = true;
          }
        }
        else if (col == QuoteColumn.ASK)
        {
          if (askRenderer.isBuyHit(e, rec))
          {
            // clicked on buy button
            orderPlacer.placeBuyOrder(col, qm);
            b = true;
          }
        }
        else if (col == QuoteColumn.LAST)
        {
          // On LAST the buy hit is tested first; the two buttons sit on opposite sides, so at most
          // one can match.
          if (lastRenderer.isBuyHit(e, rec))
          {
            // clicked on buy button
            orderPlacer.placeBuyOrder(col, qm);
            b = true;
          }
          else if (lastRenderer.isSellHit(e, rec))
          {
            // clicked on sell button
            orderPlacer.placeSellOrder(col, qm);
            b = true;
          }
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy / sell controller - handle event");
    }
    // True only when an order was placed.
    return(b);
  }
  
  
  /**
   * Check if need to hide / show the mini selector window.
   */
  private boolean handleHover(MouseEvent e, Rectangle rec, QuoteColumn col, 
    QuoteModel qm)
  {
    boolean b = false;
    try
    {
      if (isEnabled(col, qm))
      {
        if (col == QuoteColumn.BID)
        {
          // check if over the sell button
          if (bidRenderer.isInsideButton(e, rec))
          {
            orderHandler.showSellPriceSelector(bidRenderer, rec, col, qm);
            b = true;
          }
        }
        else if (col == QuoteColumn.ASK)
        {
          // check if over the buy button
          if (askRenderer.isBuyHit(e, rec))
          {
            orderHandler.showBuyPriceSelector(askRenderer, rec, col, qm);
            b = true;
          }
        }
        else if (col == QuoteColumn.LAST)
        {
          // check if over buy or sell button
          if (lastRenderer.isBuyHit(e, rec))
          {
            orderHandler.showBuySellPriceSelector(lastRenderer, Side.BUY, 
                                                  rec, col, qm);
            b = true;
          }
          else if (lastRenderer.isSellHit(e, rec))
          {
            orderHandler.showBuySellPriceSelector(lastRenderer, Side.SELL, 
                                                  rec, col, qm);
            b = true;
          }
        }
      }
      // Any move that is not over a button hides an open selector. This includes disabled cells
      // and moves that fail before b is set.
      if (!b && orderHandler.isPopupShowing())
      {
        // make sure that the selector is hidden
        orderHandler.hideSelector();
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy / sell controller - handle event");
    }
    // True means the pointer is over a button and a selector was shown.
    return(b);
  }
  
  
  
} // end class BuySellController
