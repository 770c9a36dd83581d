package CVS.order.entry.widgets;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.contract.BookTypeSet;
import CVS.contract.Contract;
import CVS.contract.ExchangeDirectory;
import CVS.contract.OrderStyle;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServerAPI;
import CVS.r.order.Market;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Font;

/**
 * Panel that displays or lets the user select the order book type
 * for the current instrument.
 */
class MarketPanel extends TransparentPanel
{
  private String label;
  private boolean marketSupported;
  private AutoSizeLabel bookText;
  private TextComboBox bookCombo;
  private BookSelectionListener bookSelectionListener;
  private OrderStyle selectedBook;
  private Contract market;

  private ObjectList listeners;


  /**
   * Constructs a new panel for the specified order.
   *
   * @param label An identifier to identify this panel towards its listeners.
   * @param entry An object describing the current order to be submitted for execution.
   * @param fixed <tt>false</tt> if the user can choose from a list of order book types, <tt>true</tt> otherwise.
   */
  public MarketPanel(String label, MultiLegOrder entry, boolean fixed)
  {
    this.label = label;
    this.bookCombo = new TextComboBox("");
    this.bookText = new AutoSizeLabel("");

    try
    {
      this.market = entry.getCurrentLegSecurity();
      // An unsupported market leaves the panel empty and selectedBook null, so the quantity factor
      // stays 1.
      this.marketSupported = isBookEnabled(entry.getCurrentLegSecurity());
      if (marketSupported)
      {
        BookTypeSet types = entry.getCurrentLegSecurity().getHolidays();
        // With no book types, a single space is shown and no book is selected.
        if ((types == null) || (types.size() == 0))
        {
          bookText.setText(" ");
          setLayout(new BorderLayout());
          add(bookText, BorderLayout.CENTER);
          selectedBook = null;
        }
        else if (types.size() == 1)
        {
          OrderStyle book = types.get(0);
          bookText.setText(book.getValue());
          setLayout(new BorderLayout());
          add(bookText, BorderLayout.CENTER);
          selectedBook = book;
        }
        else if (fixed)
        {
          // In fixed mode the routing policy's book wins. Otherwise the first book, in QuantityFactorComparator
          // order, whose factor divides the current quantity is used.
          OrderStyle book = findBookByType(types, entry.getRoutingPolicy());
          if (book == null)
            book = findBookForQuantity(types, entry.getCurrentLegQuantity());

          bookText.setText(book.getValue());
          setLayout(new BorderLayout());
          add(bookText, BorderLayout.CENTER);
          selectedBook = book;
        }
        else
        {
          // hint comes from types itself, so the identity test finds it. Without a hint the first
          // item is chosen. With at least two types, selected is never null here.
          OrderStyle hint = findBookByType(types, entry.getRoutingPolicy());

          BookItem selected = null;
          for (int i = 0; i < types.size(); i++)
          {
            OrderStyle type = types.get(i);

            BookItem item = new BookItem(this, type);
            bookCombo.addItem(item);
            if (selected == null)
            {
              if (hint != null)
              {
                if (type == hint)
                  selected = item;
              }
              else
              {
                selected = item;
              }
            }
          }
          bookCombo.setSelectedItem(selected);
          setLayout(new BorderLayout());
          add(bookCombo, BorderLayout.CENTER);
          selectedBook = selected.getBook();
        }
      }

      // The listener is attached even when only the label is shown, so releaseResources can always
      // remove it.
      bookSelectionListener = new BookSelectionListener(this);
      bookCombo.addComboListener(bookSelectionListener);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Market - initialize the field");
    }


    // Created outside the try, so addListener and releaseResources have a list even when setup
    // failed.
    this.listeners = new ObjectList(1);
  }


  /**
   * Releases model resources.
   */
  @Override
  public void dispose()
  {
    if (canClose())
      return;

    listeners.release();

    bookCombo.removeComboListener(bookSelectionListener);
    bookCombo.dispose();

    super.dispose();
  }


  /**
   * Sets the font to be used for all components on this panel.
   *
   * @param font A font.
   */
  @Override
  public void setFont(Font font)
  {
    // This may run before the fields are assigned, for example during superclass construction, so
    // both are null-checked.
    super.setFont(font);
    if (bookCombo != null)
      bookCombo.setFont(font);
    if (bookText != null)
      bookText.setFont(font);
  }


  /**
   * Sets the width of the order book selector, the width the other editors of the form get.
   */
  public void setEditorWidth(int width)
  {
    java.awt.Dimension size = bookCombo.getPreferredSize();
    bookCombo.setPreferredSize(new java.awt.Dimension(width, size.height));
  }


  /**
   * Returns <tt>true</tt> if order books are enabled for the
   * current instrument, <tt>false</tt> otherwise.
   */
  public boolean isSupported()
  {
    return marketSupported;
  }

  
  /**
   * Returns the integer number by which the amount of the order ticket
   * must be dividable or <tt>1</tt> if no quantity requirements exist.
   */
  public int getQuantityFactor()
  {
    return computeQuantityFactor(this.selectedBook);
  }
  
  
  /**
   * Returns the integer number for the specified order book by which the amount of the order ticket
   * must be dividable or <tt>1</tt> if no quantity requirements exist.
   * Returns <tt>1</tt> if order books are not enabled for the current instrument.
   *
   * @param book An order book.
   */
  int computeQuantityFactor(OrderStyle book)
  {
    // Only the book with key "R" has a factor. It defaults to 100 and is replaced by a positive
    // "rl" quote value; "rl" 50 gives 50, and "rl" 0 keeps 100. If the quote lookup throws, the
    // factor stays at 100.
    int factor = 1;
    if ((book != null) && marketSupported)
    {
      try
      {
        String key = book.getKey();
        if ((key != null) && key.equals("R"))
        {
          factor = 100;

          long qf = ServerAPI.getInstance().getQuoteHandler().findQuote(this.market, BidAskMode.NO_BID_ASK).getRoundedLong("rl");
          if (qf > 0)
            factor = (int)qf;
        }        
      }
      catch (Throwable e)
      {
        ErrorReporter.report(e, getClass(), "Market - compute the quantity factor for: " + book);
      }
    }
    
    return factor;
  }


  /**
   * Returns the order book type for the specified market.
   * The method returns <tt>null</tt> if no corresponding
   * book for the target market exists.
   */
  private OrderStyle findBookByType(BookTypeSet types, Market market)
  {
    OrderStyle book = null;

    try
    {
      // A null or DEFAULT market means no preference and yields null, so the caller falls back.
      if ((market != null) && (market != Market.DEFAULT))
      {
        // Search a matching order book type
        for (int i = 0; i < types.size(); i++)
        {
          OrderStyle _book = types.get(i);
          // The first type in set order whose market matches is taken.
          if (Market.forBookType(_book) == market)
          {
            book = _book;
            break;
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Market - determine the book type for : " + market);
    }

    return book;
  }


  /**
   * Returns the order book whose quantity factor
   * can be used for the specified quantity as increment.
   * In any case this method will return a book.
   */
  private OrderStyle findBookForQuantity(BookTypeSet types, int quantity)
  {
    OrderStyle book = null;

    try
    {
      ObjectList list = new ObjectList(types.size());
      for (int i = 0; i < types.size(); i++)
      {
        list.add(types.get(i));
      }
      
      // Books are tried in QuantityFactorComparator order, not in set order.
      Sorter.sort(list, new QuantityFactorComparator(this));
      for (int i = 0; i < list.size(); i++)
      {
        OrderStyle type = (OrderStyle)list.get(i);
        
        int factor = computeQuantityFactor(type);
        // Integer-division divisibility test. With factor 100, 300 matches, but 250 gives
        // 250/100*100 = 200 and fails. Quantity 0 matches every factor.
        if ((quantity / factor * factor) == quantity)
        {
          book = type;
          break;
        }
      }
      
      list.release();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Market - determine the book type for : " + quantity);
    }

    // Falls back to the first type in set order, so types must not be empty.
    if (book == null)
      book = types.get(0);

    return book;
  }
  
  
  /**
   * Returns <tt>true</tt> if the exchange of the specified
   * instrument is enabled, <tt>false</tt> otherwise.
   */
  private boolean isBookEnabled(Contract contract)
  {
    // Enablement is looked up by the instrument's description string.
    String dsc = contract.getInstrument().getDescription();
    return ExchangeDirectory.getInstance().isEnabled(dsc);
  }


  /**
   * Invoked when a new book was selected by the user.
   */
  final void setSelectedBook(OrderStyle book)
  {
    // Listeners receive only this panel's label and must call getQuantityFactor for the new value.
    this.selectedBook = book;
    notifyListeners();
  }


  /**
   * Adds a new listener to this component.
   *
   * @param l An action listener.
   */
  public void addListener(StringActionListener l)
  {
    this.listeners.add(l);
  }


  /**
   * Removes an existing listener from this component.
   *
   * @param l An action listener.
   */
  public void removeListener(StringActionListener l)
  {
    this.listeners.remove(l);
  }


  /**
   * Notifies all listeners about the new action.
   */
  private void notifyListeners()
  {
    try
    {
      // A listener that throws ends the loop, and later listeners are not called.
      for (int i = 0; i < listeners.size(); i++)
      {
        StringActionListener l = (StringActionListener)listeners.get(i);
        l.actionPerformed(this.label);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, this.getClass(), "Market - notify listeners");
    }
  }
}
