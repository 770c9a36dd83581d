/*
 * Quote model fed by server XML nodes. init resets state and update merges into it; both parse the
 * combined bid and ask attributes with ExtendedPriceParser, then notify DataSetListeners of the
 * changed fields. The price format char starts as the contract's price symbol, an init node's PFI
 * attribute can override it, and checkFormatChanged re-syncs it.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class PriceBidAskModel extends QuoteBase implements ObservableDataSet
{
  private ObjectList listeners;
  public PriceBidAskModel(Contract theContract)
  {
    super(theContract, DataSource2.SERVER);
    priceFormat = theContract.getPriceSymbol();
    listeners = new ObjectList(1);
  }

  /**
   * A clone keeps the peer's price format but starts with no listeners.
   */
  public PriceBidAskModel(PriceBidAskModel thePeer)
  {
    super(thePeer);
    priceFormat = thePeer.priceFormat;
    listeners = new ObjectList(1);
  }

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    listeners.release();

    super.release();
  }

  @Override
  public Object clone()
  {
    return new PriceBidAskModel(this);
  }

  /**
   * @param theListener the listener
   */
  @Override
  public void addListener(DataSetListener theListener)
  {
    listeners.add(theListener);
  }

  /**
   * @param theListener the listener
   */
  @Override
  public void removeListener(DataSetListener theListener)
  {
    listeners.removeIdentity(theListener);
  }

  /**
   * Nothing is sent when no field changed; otherwise every listener gets the same stamp before it
   * is cleared.
   */
  private void notifyListeners()
  {
    DataSetFields changeStamp = getChange();

    //check changes
    if (!(changeStamp.getFieldCount() > 0))
      return;

    for (int i=0; i < listeners.size(); ++i)
    {
      DataSetListener listener = (DataSetListener)listeners.get(i);
      listener.onDataSetUpdated(this, changeStamp);
    }

    //finish changes
    clearChanges();
  }

  /**
   * Columns are price field, size field, secondary size field and source attribute. For example,
   * attribute B fills bd, bdsz and imbdsz.
   */
  private static final String[][] bidAskFields =
  {
      {"bd", "bdsz", "imbdsz", "B"},
      {"ak", "aksz", "imaksz", "A"},
  };

  /**
   * Columns are the timestamp field and the source attribute that holds a server time.
   */
  private static final String[][] tsFields =
  {
      {"bdts", "BT"},
      {"akts", "AT"},
      {"ts", "T"},
  };

  private char priceFormat;
  private ExtendedPriceParser parser;

  /**
   * Listeners are notified even when parsing throws, so fields set before the failure still go
   * out. An empty PFI attribute makes charAt throw, which is reported and skips loadFields.
   */
  public void init(XmlNode theNode)
  {
    resetState();
    try
    {
      String format = theNode.getAttribute("PFI");
      if (format != null)
        priceFormat = format.charAt(0);

      loadFields(theNode);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "init quote ds");
    }
    notifyListeners();
  }

  public void update(XmlNode theNode)
  {
    try
    {
      loadFields(theNode);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "update quote ds");
    }
    notifyListeners();
  }

  /**
   * Timestamps are read only if B or A parsed. A value that fails to parse is skipped silently and
   * leaves earlier values in place.
   */
  private void loadFields(XmlNode theNode)
  {
    boolean processed = false;

    //load prices
    for (int i=0; i < bidAskFields.length; ++i)
    {
      String value = theNode.getAttribute(bidAskFields[i][3]);
      if (value != null)
      {
        // The parser is created on first use and reused for every later attribute.
        if (parser == null)
          parser = new ExtendedPriceParser();

        try
        {
          parser.parse(priceFormat, value);
          setPrice(bidAskFields[i][0], parser.getPrice());
          // Sizes of zero or less are not written, so the previous size stays.
          if (parser.getQuantity() > 0)
            setLong(bidAskFields[i][1], parser.getQuantity());
          if (parser.getSecondaryQuantity() > 0)
            setLong(bidAskFields[i][2], parser.getSecondaryQuantity());

          processed = true;
        }
        catch (Throwable ex)
        {
        }
      }
    }

    //check for processed fields
    if (!processed)
      return;

    ServerTime tc = ServerTime.getInstance();

    //load timestamps
    for (int i=0; i < tsFields.length; ++i)
    {
      String value = theNode.getAttribute(tsFields[i][1]);
      if (value != null)
      {
        try
        {
          // Server times are converted with ServerTime.toGmtMillis before being stored.
          long millis = tc.toGmtMillis(Long.parseLong(value));
          setTimestamp(tsFields[i][0], millis);
        }
        catch (Throwable ex)
        {
        }
      }
    }
  }

  /**
   * Adopts the contract's current price symbol and returns true only when it differed from the
   * format in use, for example after PFI set a different char.
   */
  @Override
  public boolean checkFormatChanged()
  {
    Contract c = getContract();
    if (priceFormat != c.getPriceSymbol())
    {
      priceFormat = c.getPriceSymbol();
      return true;
    }

    return false;
  }
}
