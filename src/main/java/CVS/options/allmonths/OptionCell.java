/*
 * One cell of the all-months option grid. It keeps its position in character and row units,
 * converts it to pixels, and paints a name on the left and a value on the right, taken from the
 * quote model and formatted according to the column's quote key. For the Volatility, DL, GM, TH,
 * VG and RH keys the value is instead text set from outside. When the text differs from the
 * previous paint, the cell flashes, registers with the StaleEntryReaper host, which later calls
 * expire, and asks its RepaintListener to repaint its bounds. OptionCellListener triggers the same
 * repaint on quote updates, and the mouse handlers either toggle the armed hover state or build
 * and send an order.
 */
package CVS.options.allmonths;

import CVS.FeatureGate;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.properties.PropertyContainer;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.action.Action2;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.order.StopTrigger;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.text.OrderEntryUtilities;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class OptionCell implements Expirable
{
  /**
   * Position and size in grid units: x and width in characters, y and height in rows.
   */
  private Rectangle gridBounds;
  protected Rectangle bounds;
  private Rectangle textBounds;

  protected ColumnFontInfo style;
  AllMonthsDataModel column;
  private QuoteModel quote;
  private ChartSettings settings;

  /**
   * Column and row the cell was created at; lastRow is matched against the selected index to pick
   * the selection colors, and lastColumn locates the cell's left edge in handleClick.
   */
  private int lastColumn;
  private int lastRow;

  /**
   * Time of the last text change, reported to the host through getTimestamp.
   */
  private long timestamp;
  private StaleEntryReaper host;
  protected boolean flashing;
  private RepaintListener listener;
  private boolean changed;

  private String lastText;
  private String lastSecondaryText;

  /**
   * A single pair reused by every formatText call, so its contents belong to the most recent call.
   */
  private NamePair cellText;

  private OptionCellListener quoteListener;

  boolean visible;
  public boolean armed;
  private boolean clickable;
  private int row;
  private int column2;
  private String volatilityText;
  private String dlText;
  private String gmText;
  private String thText;
  private String vgText;
  private String rhText;

  public OptionCell( ChartSettings settings, ColumnFontInfo style, int row, int column2, AllMonthsDataModel column, StaleEntryReaper host )
  {
    this.settings = settings;
    this.row = row;
    this.column2 = column2;
    this.column = column;
    this.style = style;
    lastColumn = column2;
    lastRow = row;

    // Cell width in characters, e.g. a 84 px column width with 7 px characters gives 12.
    int cellWidth = ((Integer) settings.getProperty( "Column width" )).intValue() / style.getCharWidth();
    this.host = host;
    timestamp = 0L;
    // Column2 times the cell width gives the starting character; each cell is one row high and
    // placed at its own row.
    gridBounds = new Rectangle( column2 * cellWidth, row * 1, cellWidth, 1 );
    bounds = new Rectangle();
    textBounds = new Rectangle();
    cellText = new NamePair();
    quoteListener = new OptionCellListener( this );

    updateBounds();
  }

  public void dispose()
  {
    if (quote != null)
      quote.removeListener( quoteListener );
    listener = null;
    quoteListener = null;
    quote = null;
    bounds = null;
    gridBounds = null;
    style = null;
    column = null;
    settings = null;
    // Unregisters from the host so a pending flash expiry no longer refers to this cell.
    host.removeEntry( this );
  }

  public Rectangle getGridBounds()
  {
    return gridBounds;
  }

  public void setGridBounds( Rectangle rectangle )
  {
    gridBounds = rectangle;
  }

  public Rectangle getBounds()
  {
    return bounds;
  }

  public void setVolatilityText( String volatilityText )
  {
    this.volatilityText = volatilityText;
  }

  private String getVolatilityText()
  {
    return volatilityText;
  }

  public void setDlText( String dlText )
  {
    this.dlText = dlText;
  }

  private String getDlText()
  {
    return dlText;
  }

  public void setGmText( String gmText )
  {
    this.gmText = gmText;
  }

  private String getGmText()
  {
    return gmText;
  }

  public void setThText( String thText )
  {
    this.thText = thText;
  }

  private String getThText()
  {
    return thText;
  }

  public void setVgText( String vgText )
  {
    this.vgText = vgText;
  }

  private String getVgText()
  {
    return vgText;
  }

  public void setRhText( String rhText )
  {
    this.rhText = rhText;
  }

  private String getRhText()
  {
    return rhText;
  }

  public synchronized void paintCell( Graphics graphics, Color flashTextColor, Color flashFillColor, Color textColor, Color fillColor, Color lineColor, Color selectedFillColor, Color selectedTextColor, Color positiveColor, Color negativeColor, Color hoverFillColor )
  {
    int x = bounds.x;
    int y = bounds.y;
    int width = bounds.width;
    int height = bounds.height;

    boolean nameChanged = false;
    boolean valueChanged = false;

    Color foreground;
    Color background;
    // Flashing takes precedence over the armed hover state; while armed, the normal fill color is
    // used for the text on the hover background.
    if (flashing)
    {
      foreground = flashTextColor;
      background = flashFillColor;
    }
      else if (armed) 
        {
          foreground = fillColor;
          background = hoverFillColor;
        } else 
            {
              foreground = textColor;
              background = fillColor;
            }

    // The selected row gets the selected fill regardless of flashing or hover.
    if (settings.getSelectedIndex() == lastRow)
      graphics.setColor( selectedFillColor );
    else
      graphics.setColor( background );
    // The fill starts 1 px inside the cell and a line is drawn along the bottom edge, separating
    // the rows.
    graphics.fillRect( x + 1, y + 1, width - 1, height - 1 );
    graphics.setColor( lineColor );
    graphics.drawLine( x, y + height, x + width, y + height );
    graphics.setColor( foreground );

    if (quote != null)
    {
      FontMetrics metrics = style.getMetrics();
      String name = formatCell( quote ).getName();
      if (name == null)
        name = "";

      TextRenderer renderer = EmphasisManager.getInstance().getRenderer( quote.getUnderlying() );

      textBounds.width = renderer.measureWidth( name, graphics.getFont(), true, quote.getFormatChar() );
      textBounds.height = bounds.height;

      // The number of characters that fit, rounded up; 84 px at 7 px per character gives 12.
      int maxChars = (int) Math.ceil( (double) width / style.getCharWidth() );

      int nameX;
      // The shift applies to the whole difference, so "ls" names are centered, e.g. (84 - 40) >> 1
      // = 22; other keys start 5 px in.
      if (column.getQuoteKey().equals( "ls" ))
        nameX = width - metrics.stringWidth( name ) >> 1;
      else
        nameX = 5;

      // On the first paint there is no previous text, so no change is flagged.
      if (lastText != null)
        nameChanged = markChanged( lastText, name );
      if (settings.getSelectedIndex() == lastRow)
        graphics.setColor( selectedTextColor );
      // For a name that fills or exceeds the cell, the x offset centers only its first maxChars
      // characters, while the whole name is still passed to the renderer.
      if (maxChars <= name.length())
        nameX = width - metrics.stringWidth( name.substring( 0, maxChars ) ) >> 1;
      textBounds.x = (x + nameX);
      textBounds.y = y;
      renderer.drawText( graphics, textBounds, 2, 0, graphics.getColor(), quote.getFormatChar(), name );
      lastText = name;

      // The value may use only the characters left after the name and two spare ones.
      int padding = name.length() + 2;
      String value = formatCell( quote ).getValue();
      if (value == null)
        value = "";

      // Net change is colored by its sign; an empty value counts as positive.
      if (column.getQuoteKey().equals( "nc" ))
        if ((value.equals( "" )) || (value.charAt( 0 ) != '-'))
          graphics.setColor( positiveColor );
        else
          graphics.setColor( negativeColor );
      // By default the value is right-aligned 5 px from the right edge of the cell.
      int valueX = width - renderer.measureWidth( value, graphics.getFont(), true, quote.getFormatChar() ) - 5;
      if (column.getQuoteKey().equals( "Volatility" ))
      {
        // The computed columns show their externally set text centered; a missing volatility shows
        // "0", and the other keys show nothing.
        value = getVolatilityText();
        if (value == null)
          value = "0";
        valueX = width - metrics.stringWidth( value ) >> 1;
      }
        else if (column.getQuoteKey().equals( "DL" ))
        {
          value = getDlText();
          if (value == null)
            value = "";
          valueX = width - metrics.stringWidth( value ) - 5 >> 1;
        }
          else if (column.getQuoteKey().equals( "GM" ))
          {
            value = getGmText();
            if (value == null)
              value = "";
            valueX = width - metrics.stringWidth( value ) - 5 >> 1;
          }
            else if (column.getQuoteKey().equals( "TH" ))
            {
              value = getThText();
              if (value == null)
                value = "";
              valueX = width - metrics.stringWidth( value ) - 5 >> 1;
            }
              else if (column.getQuoteKey().equals( "VG" ))
              {
                value = getVgText();
                if (value == null)
                  value = "";
                valueX = width - metrics.stringWidth( value ) - 5 >> 1;
              }
                else if (column.getQuoteKey().equals( "RH" ))
                {
                    value = getRhText();
                    if (value == null)
                      value = "";
                    int textWidth = metrics.stringWidth( value );
                    // Texts longer than 7 characters are shifted further left: with a width of 84
                    // and a text of 50 px this gives (84 - 50 - 15) >> 1 = 9 instead of 17.
                    if (value.length()>7)
                       valueX = width - textWidth - 15 >> 1;
                     else
                    valueX = width - textWidth >> 1;
                }
            
      if (lastSecondaryText != null)
        valueChanged = markChanged( lastSecondaryText, value );
      if (settings.getSelectedIndex() == lastRow)
        graphics.setColor( selectedTextColor );
      textBounds.width = renderer.measureWidth( value, graphics.getFont(), true, quote.getFormatChar() );
      // With maxChars 12 and the name "1.25" (padding 6), values of up to 6 characters are drawn
      // in full.
      if (maxChars - padding >= value.length())
      {
        textBounds.x = (x + valueX);
        textBounds.y = y;
        renderer.drawText( graphics, textBounds, 2, 0, graphics.getColor(), quote.getFormatChar(), value );
      }
        else
        {
          // the value does not fit: draw only the characters that remain after the name
          if (maxChars - padding > 0)
          {
            valueX = width - style.getMetrics().stringWidth( value.substring( 0, maxChars - padding ) ) - 5;
            textBounds.x = (x + valueX);
            textBounds.y = y;
            renderer.drawText( graphics, textBounds, 2, 0, graphics.getColor(), quote.getFormatChar(), value.substring( 0, maxChars - padding ) );
          }
        }
      lastSecondaryText = value;

    }
 
    // The flash starts only when highlighting is enabled; the change flag is reset so the next
    // paint does not restart it, and the host entry later leads to expire.
    if (((nameChanged) || (valueChanged) || (changed)) && (settings.isHighlightEnabled()))
    {
      flashing = true;
      setChanged( false );
      if (host != null)
      {
        host.addEntry( this );
        notifyListener();
      }
    }
  }
 

  void updateBounds()
  {
    bounds.setBounds( gridBounds.x * style.getCharWidth(), gridBounds.y * (style.getLineHeight() + settings.getInsetsValue()), gridBounds.width * style.getCharWidth(), gridBounds.height * (style.getLineHeight() + settings.getInsetsValue()) );
  }

  public QuoteModel getQuote()
  {
    return quote;
  }

  /**
   * Registers the cell's quote listener so that quote updates reach OptionCellListener; dispose
   * removes it again.
   */
  public void setQuote( QuoteModel p )
  {
    quote = p;
    if (quote != null)
      quote.addListener( quoteListener );
  }

  public void updateValue( boolean flag, long time, double value )
  {
    // Only the computed-column keys, compared by reference, are forwarded to the column model;
    // updates for every other key are ignored.
    if ((column.getQuoteKey() == "Volatility") || (column.getQuoteKey() == "DL") || (column.getQuoteKey() == "GM") || (column.getQuoteKey() == "TH")|| (column.getQuoteKey() == "VG")|| (column.getQuoteKey() == "RH"))
    {
      column.updateEntries( flag, time, value );
      return;
    }
  }

  /**
   * Fills the shared pair from the quote according to the key and returns it; for a key not
   * handled here the pair keeps whatever it held before.
   */
  public NamePair formatText( QuoteModel quote, String key )
  {
    if (key.equals( "nc" ))
      {
        Object text;
         // Uses "ls" while trading and "st" otherwise; if that is empty it falls back to "ps" with
         // a " P" suffix, e.g. "1.25 P".
         if (quote.isTrading())
          {
            text = PriceConverter.formatQuotePrice( "ls", quote );
          }
          else 
              {
                text = PriceConverter.formatQuotePrice( "st", quote );
              }
                  if ((text == null) || (((String) text).length() == 0))
                    {
                      text = PriceConverter.formatQuotePrice( "ps", quote );
                      if ((text != null) && (((String) text).length() > 0)) 
                        text = "" + text + " P";
                      }
     cellText.setName( (String)text );
     text = PriceConverter.formatQuotePrice( "nc", quote );
     cellText.setValue( (String)text);   
    }
    else if (key.equals( "ls" ))
      {   
        Object text;
        if (quote.isTrading())
           { text = PriceConverter.formatQuotePrice( "ls", quote );
           }
        else 
          {
            text = PriceConverter.formatQuotePrice( "st", quote );
          }
        if ((text == null) || (((String) text).length() == 0))
          {
            text = PriceConverter.formatQuotePrice( "ps", quote );
            if ((text != null) && (((String) text).length() > 0))
              text = "" + text + " P";
          }
        // Here only the name is set, so the value left from an earlier call stays in the pair; a
        // last size above zero is appended as "( 3 )" when the option is on.
        if (((Boolean) settings.getProperty( "Show Last Size" )).booleanValue())
          {
            long l = quote.getRoundedLong( "lssz" );
            if ((l > 0L) && (((String) text).length() > 0)) 
              text = "" + text + " ( " + l + " )";
          }
       cellText.setName( (String) text );
     }
    else if (key.equals( "bd" ))
        {
        String text;
        text = PriceConverter.formatQuotePrice( "bd", quote );
        // The name holds the "bd" price and the value the "ak" price, each followed by its size
        // when the Bid/Ask Size option is on and the size is above zero.
        if (((Boolean) settings.getProperty( "Show Bid/Ask Size" )).booleanValue())
          {
            long l = quote.getRoundedLong( "bdsz" );
            if ((l > 0L) && (text.length() > 0))
              text = "" + text + " ( " + l + " )";
          }
        cellText.setName( text );
        text = PriceConverter.formatQuotePrice( "ak", quote );
        if (((Boolean) settings.getProperty( "Show Bid/Ask Size" )).booleanValue())
          {
            long l = quote.getRoundedLong( "aksz" );
            if ((l > 0L) && (text.length() > 0))
              text = "" + text + " ( " + Long.toString( l ) + " )";
          }
      cellText.setValue(text);

    }
    else if (key.equals( "hg" ))
      {
          String text;
          text = PriceConverter.formatQuotePrice( "hg", quote );
          cellText.setName( text );
          text = PriceConverter.formatQuotePrice( "lw", quote );
          cellText.setValue( text );
      }
    else
        return cellText;
     return cellText;
  }

  public NamePair formatCell( QuoteModel quote ) 
  {
   return formatText( quote, column.getQuoteKey() );
  }

  public String getValueText()
  {
    // The default is a single space; the computed columns return their set text, which can be
    // null.
    String s = " ";

    String str = column.getQuoteKey();
    if ((str.equals( "nc" )) || (str.equals( "ls" )) || (str.equals( "bd" )) || (str.equals( "ak" )))
      s = formatCell( quote ).toString();
    else if (str.equals("Volatility") )
      s = getVolatilityText();
    if (str.equals("DL"))
      s = getDlText();
    if (str.equals("GM"))
      s = getGmText();
    if (str.equals("TH"))
      s = getThText();
    if (str.equals("VG"))
      s = getVgText();
    if (str.equals("RH"))
      s = getRhText();
    return s;
  }

  public boolean handleClick(MouseEvent event )
  {
    int x = event.getX();
    int y = event.getY();
     // In clickable mode a left click only arms the cell and repaints it, and a right click is
     // ignored; no order is placed.
     if (clickable && event.getButton() ==MouseEvent.BUTTON1 )
         {
         armed = isArmed(); 
         notifyListener();
         return false;   
         } 
      else if (clickable && event.getButton() == MouseEvent.BUTTON3 )  
      return false;
    // Label for the mouse button used in the order event text: "leftClick", "rightClick" or the
    // button number.
    String mouse = (event.getButton() == MouseEvent.BUTTON1)? "leftClick": event.getButton() ==MouseEvent.BUTTON3? "rightClick"
       :  String.valueOf(event.getButton());
    if (!getBounds().contains( x, y ))
    {
      return false;
     }
    if (quote == null){
      return false;
    }
    if (!FeatureGate.hasActiveAccount()) {
      return false;
    }
    PropertyContainer orderSettings = OrderEntrySettings.getInstance().getSettings();

    Boolean singleClick = (Boolean) orderSettings.getProperty( "Place order by single-clicking" ).getValue();
    Boolean doubleClick = (Boolean) orderSettings.getProperty( "Place order by double-clicking" ).getValue();

    // Accounts without the paper trading plus feature see the upgrade dialog instead, but only for
    // a click that would otherwise place an order.
    if ((!FeatureGate.isPaperTradingPlus()) && (((singleClick.booleanValue()) && (event.getClickCount() == 1)) || (((doubleClick.booleanValue())) && (event.getClickCount() == 2))))
    {
      FeatureGate.showUpgradeDialog();
      return false;
    }
    if ((event.getButton() != MouseEvent.BUTTON1) && (event.getButton() != MouseEvent.BUTTON3))
    {
      return false;
    }
    int clickCount = event.getClickCount();
    // The click count has to match an enabled setting: one click for single-click ordering or two
    // for double-click ordering.
    int singleClickOrder = ((singleClick.booleanValue())) && (clickCount == 1) ? 1 : 0;
    int doubleClickOrder = ((doubleClick.booleanValue())) && (clickCount == 2) ? 1 : 0;
    if ((singleClickOrder == 0) && (doubleClickOrder == 0))
      return false;
    // The price starts as NaN and stays NaN if none of the fallback fields has a value.
    double price = (0.0D / 0.0D);

    StopTrigger trigger =null;
    // Last and net-change cells trade on the last price, falling back to "st" and then "ps".
    if( (column.getQuoteKey().equals( "ls" )) || (column.getQuoteKey().equals( "nc" ))){
      trigger= StopTrigger.ON_LAST;
      price = quote.getValueFor("ls");
      if (Double.isNaN( price ))
        price = quote.getValueFor("st");
      if (Double.isNaN(price))
        price = quote.getValueFor("ps");
      } 
    else if (column.getQuoteKey().equals( "bd" )) {
        // the left half of the cell holds the bid, the right half the ask
        if ((x - this.lastColumn * this.bounds.width) < this.bounds.width / 2){
           price = quote.getValueFor("bd");
           trigger= StopTrigger.ON_BID;
        } else {
          price = quote.getValueFor("ak");
          trigger= StopTrigger.ON_ASK;
          }

    } 
    else{   
    return false;
    }
    Contract contract = quote.getUnderlying();
    OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
    AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount( new OrderRequest( quote, trigger ) );
    MultiLegOrder order = OrderEntryFactory.buildOrder( account, trigger, event.getButton(), contract, price );
    MessageView messageView = account != null ? account.getDescriptor() : null;
    // The method returns true even when the factory builds no order.
    if (order != null)
    {
      Action2 action = OrderActionFactory.createAction( account, order, new OrderEvent( messageView, "Options All Months -> contract: " + OrderEntryUtilities.getPreferredContract( contract ) + ", columnName: " + trigger + ", mouse: " + mouse, "user action", "Options All Months" ) );
      orderEntryAPI.getSession().execute( action );
    }
    return true;
   }

  public boolean handleRelease(MouseEvent event )
  {
    // Disarms only a clickable cell released with the left button while armed; always reports the
    // event as handled.
    if (clickable && event.getButton() == MouseEvent.BUTTON1 && armed ){
    armed = false;
    notifyListener();
    }
    return true;
   }

  public boolean handleHover(MouseEvent event, boolean hovering, boolean active)
  {
      // The cell stays armed only while it is both hovered and active; every call repaints the
      // cell.
      if (hovering && active) {
      armed = true;
      notifyListener();
      return true;
    }
    armed = false;
    notifyListener();  
    return false;
  }

  @Override
  public long getTimestamp()
  {
    return timestamp;
  }

  @Override
  public void expire()
  {
    if (host != null)
      host.removeEntry( this );
    flashing = false;
    setChanged( false );
    notifyListener();
  }

  public void setListener( RepaintListener repaintListener )
  {
    listener = repaintListener;
  }

  public void notifyListener()
  {
    if (listener != null)
      listener.repaintRegion( bounds );
  }

  public void setChanged( boolean changed )
  {
    this.changed = changed;
  }

  /**
   * Records the time of a difference as the timestamp; equal text clears the change flag.
   */
  public boolean markChanged( String oldText, String newText )
  {
    if (!oldText.equals( newText ))
    {
      timestamp = System.currentTimeMillis();
      changed = true;
      return true;
    }

    changed = false;
    return false;
  }

  /**
   * Visibility is true only while the cell intersects the given rectangle; OptionCellListener
   * skips repaints for cells that are not visible.
   */
  public void updateVisible( Rectangle rectangle )
  {
    if (rectangle.intersects( bounds ))
    {
      visible = true;
    }
    else
    {
      visible = false;
      return;
    }
  }
    public void setArmed( boolean armed ){
    this.armed = armed;
    }
    private boolean isArmed(){
    return armed;
    }
  public void setClickable( boolean clickable ){
      this.clickable = clickable;  
  }

}
