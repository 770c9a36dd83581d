/*
 * Trade quote model filled from XML nodes in which each field has its own attribute. Prices are
 * parsed by PriceCodec, server timestamps are converted to GMT millis, and sizes are parsed as
 * plain longs. init clears state before loading and update merges into it; after either,
 * DataSetListeners receive the changed fields, even if loading threw part way. Every attribute is
 * parsed on its own, so one bad value is skipped without affecting the rest.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class TradeDetails extends QuoteBase implements ObservableDataSet
{
  /**
   * Created per instance, so a clone starts with no listeners.
   */
  private ObjectList listeners = new ObjectList(1);

  public TradeDetails(Contract theContract)
  {
    super(theContract, DataSource2.SERVER);
  }

  public TradeDetails(TradeDetails thePeer)
  {
    super(thePeer);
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
    return new TradeDetails(this);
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
   * Columns are the QuoteBase field name, then the XML attribute; tsFields and sizeFields use the
   * same layout.
   */
  private static final String[][] bidAskFields =
  {
      {"bd", "BD"},
      {"ak", "AK"},
  };

  private static final String[][] tsFields =
  {
      {"bdts", "BDTS"},
      {"akts", "AKTS"},
      {"ts", "TS"},
  };

  private static final String[][] sizeFields =
  {
      {"bdsz", "BZ"},
      {"aksz", "AZ"},
      {"imbdsz", "IBZ"},
      {"imaksz", "IAZ"},
  };

  /**
   * Starts from resetState, unlike update, which only overwrites the fields present in the node.
   */
  public void init(XmlNode theNode)
  {
    resetState();
    try
    {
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
   * Unlike PriceBidAskModel, timestamps and sizes load whether or not a price parsed.
   */
  private void loadFields(XmlNode theNode)
  {
    //load prices
    for (int i=0; i < bidAskFields.length; ++i)
    {
      String value = theNode.getAttribute(bidAskFields[i][1]);
      if (value != null)
      {
        try
        {
          double price = PriceCodec.parsePrice(value);
          setPrice(bidAskFields[i][0], price);
        }
        catch (Throwable ex)
        {
        }
      }
    }

    ServerTime tc = ServerTime.getInstance();

    //load timestamps
    for (int i=0; i < tsFields.length; ++i)
    {
      String value = theNode.getAttribute(tsFields[i][1]);
      if (value != null)
      {
        try
        {
          // The attribute text is a server time number, converted with ServerTime before storage.
          long millis = tc.toGmtMillis(Long.parseLong(value));
          setTimestamp(tsFields[i][0], millis);
        }
        catch (Throwable ex)
        {
        }
      }
    }

    //load sizes
    for (int i=0; i < sizeFields.length; ++i)
    {
      String value = theNode.getAttribute(sizeFields[i][1]);
      if (value != null)
      {
        // Surrounding whitespace is trimmed before parsing. Zero and negative sizes are stored as
        // given, while non-numeric text is skipped.
        value = value.trim();
        try
        {
          long size = Long.parseLong(value);
          setLong(sizeFields[i][0], size);
        }
        catch (Throwable ex)
        {
        }
      }
    }
  }

  /**
   * Always reports no format change; prices here are parsed without a per-contract format.
   */
  @Override
  public boolean checkFormatChanged()
  {
    return false;
  }
}
