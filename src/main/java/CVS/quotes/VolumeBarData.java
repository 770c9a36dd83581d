/*
 * Reads bar values from one XML node's attributes: the trading-day count from td, volume from vol,
 * open interest from oi, and a server-time timestamp from ts converted to GMT millis. Unsupported
 * selectors and missing attributes give 0. Parse failures are reported and also give 0.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class VolumeBarData implements ValueSource
{
  private XmlNode source;

  /**
   * The owner is required but not kept.
   */
  public VolumeBarData(XmlQuoteSource theOwner, XmlNode theSource)
  {
    if (theOwner == null)
      throw new NullPointerException();

    source = theSource;
  }

  @Override
  public int getDayCount(DayBasis theBasis)
  {
    try
    {
      String attrName = null;

      switch (theBasis)
      {
        case TRADING_DAY:
          attrName = "td";
          break;

        default:
          return 0;
      }

      String text = (source == null)? null: source.getAttribute(attrName);
      return (text == null)? 0: Integer.parseInt(text);
    }
    catch (Throwable theException)
    {
      ErrorReporter.report(theException, getClass(), "volume bar data - parse int field "+theBasis);
      return 0;
    }
  }

  @Override
  public long getFieldValue(SeriesField theField)
  {
    try
    {
      //special handling for TimeStamp
      if (theField == SeriesField.TIMESTAMP)
      {
        String text = (source == null)? null: source.getAttribute("ts");
        long millis = (text == null)? 0: Long.parseLong(text);
        return ServerTime.getInstance().toGmtMillis(millis);
      }

      String attrName = null;

      switch (theField)
      {
        case VOLUME:
          attrName = "vol";
          break;
        case OPEN_INTEREST:
          attrName = "oi";
          break;
        // Any other SeriesField reads as 0.
        default:
          return 0;
      }

      String text = (source == null)? null: source.getAttribute(attrName);
      return (text == null)? 0: Long.parseLong(text);
    }
    catch (Throwable theException)
    {
      ErrorReporter.report(theException, getClass(), "volume bar data - parse long field "+theField);
      return 0;
    }
  }

}
