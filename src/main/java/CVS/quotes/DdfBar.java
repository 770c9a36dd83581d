/*
 * Holds one comma-separated line of historical data and exposes it as a DailyBarRecord. The
 * constructor splits the line once into text fields chosen by the bar type, and each getter parses
 * its own field on demand, turning empty or bad text into NaN or 0 instead of throwing. Minute and
 * tick timestamps are parsed with the owning DdfDataProvider's shared formats and shifted by the
 * time offset given at construction, while end-of-day timestamps go through DateTime unshifted.
 */
package CVS.quotes;

import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.util.Objects;

class DdfBar implements DailyBarRecord
{
  /**
   * Owner whose minuteFormat and tickFormat parse this bar's timestamps, which is why it must not
   * be null.
   */
  final DdfDataProvider provider;
  private String rawLine;  
  private BarType barType;
  /**
   * Milliseconds added to parsed minute and tick timestamps; end-of-day timestamps ignore it.
   */
  private long timeOffset;

  // Raw input
  private String dateText;
  private String timestampText;
  private String countText;
  private String openText;
  private String highText;
  private String lowText;
  private String closeText;
  private String volumeText;
  private String openInterestText;
  /**
   * Set only for tick lines, so getTradingStatus returns null for every other bar type.
   */
  private String sessionFlag;
  private String tickPriceText;

  public DdfBar(DdfDataProvider provider, String rawLine, BarType barType, long timeOffset)
  {
    Objects.requireNonNull(provider);
    this.provider = provider;
    this.rawLine = rawLine;
    this.barType = barType;
    this.timeOffset = timeOffset;

    // A null line leaves every field null, which the getters report as NaN, 0 or null.
    parseFields();
  }

  private void parseFields()
  {
    try
    {
      if (rawLine == null)
        return;

      // Split line into fields
      String[] fields = rawLine.split(",");
      // End-of-day columns are date, timestamp, open, high, low, close, volume and an optional
      // open interest.
      if (barType == BarType.END_OF_DAY)
      {
        // Set objects fields
        dateText = fields[0];
        timestampText = fields[1];
        openText = fields[2];
        highText = fields[3];
        lowText = fields[4];
        closeText = fields[5];
        volumeText = fields[6];
        // Option
        if (fields.length > 7)
          openInterestText = fields[7];
      }
      else if (barType == BarType.MINUTE)
      {
        // Set objects fields
        timestampText = fields[0];
        // Minute lines start with timestamp and count, then the same open-to-volume columns as
        // end-of-day lines.
        countText = fields[1];
        openText = fields[2];
        highText = fields[3];
        lowText = fields[4];
        closeText = fields[5];
        volumeText = fields[6];
      }
      else if (barType == BarType.TICK)
      {
        // Set tick fields
        timestampText = fields[0];
        // Tick columns are timestamp, count, session flag, price and volume; EVENT bars match no
        // branch and keep every field null.
        countText = fields[1];
        sessionFlag = fields[2];
        tickPriceText = fields[3];
        volumeText = fields[4];
      }
    }
    catch (Exception e)
    {
      // A short line ends up here with the columns before the missing one set and the rest null;
      // the bar is still built.
      e.printStackTrace();
    }
  }

  // DailyBarRecord
  @Override
  public double getPrice(PriceField2 priceField)
  {
    // Unparsable text, or a null priceField on a non-tick bar, throws into the catch, is reported
    // and yields NaN.
    try
    {
      // Ticks carry a single price
      if (barType == BarType.TICK)
      {
        // Every priceField gets this same value, so open, high, low and close agree on tick bars.
        return (tickPriceText != null && !tickPriceText.equals("")) ? Double.parseDouble(tickPriceText) : Double.NaN;
      }

      // OHLC
      switch (priceField)
      {
        case PRICE_OPEN:
          return (this.openText != null && !this.openText.equals("")) ? Double.parseDouble(this.openText) : Double.NaN;
        case PRICE_HIGH:
          return (highText != null && !highText.equals("")) ? Double.parseDouble(highText) : Double.NaN;
        case PRICE_LOW:
          return (lowText != null && !lowText.equals("")) ? Double.parseDouble(lowText) : Double.NaN;
        case PRICE_CLOSE:
          return (closeText != null && !closeText.equals("")) ? Double.parseDouble(closeText) : Double.NaN;
        default:
          return Double.NaN;
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e,
              this.getClass(),
              "DDF chart bar data - parse double field " + priceField);
    }

    return Double.NaN;
  }

  @Override
  public long getBarLong(BarField barField)
  {
    try
    {
      if (barField == BarField.TIMESTAMP)
      {
        if (timestampText == null || timestampText.equals(""))
          return 0;

        if (barType == BarType.END_OF_DAY)
        {
          return new DateTime(timestampText).getMillis();
        }
        else if (barType == BarType.MINUTE)
        {
          // An offset of 3600000 moves the parsed minute one hour later.
          return provider.minuteFormat.parse(timestampText).getTime() + timeOffset;
        }
        else if (barType == BarType.TICK)
        {
          return provider.tickFormat.parse(timestampText).getTime() + timeOffset;
        }
      }
      else
      {
        switch (barField)
        {
          case VOLUME:
            // Null volume gives 0, but an empty string fails parseLong and is reported, also
            // giving 0.
            return (volumeText == null) ? 0 : Long.parseLong(volumeText);
          case COUNT:
            return 0; // Not supported
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e,
              this.getClass(),
              "DDF chart bar data - parse long field " + barField);
    }

    // Reached for unparsable text, for fields other than TIMESTAMP, VOLUME and COUNT, and for
    // EVENT timestamps.
    return 0;
  }

  // Not supported
  @Override
  public DateTime getTradingDate(TradingDateField tradingDateField)
  {
    return null;
  }

  // Not supported
  @Override
  public String getRolloverData(RolloverField rolloverField)
  {
    return null;
  }

  // P and Q flags mean settled, any other flag means trading
  @Override
  public TradingStatus2 getTradingStatus()
  {
    // An empty flag is neither P nor Q, so it counts as trading.
    if (sessionFlag != null)
    {
      boolean isLastTrade = true;
      if (sessionFlag.equals("P") || sessionFlag.equals("Q"))
        isLastTrade = false;
      return isLastTrade ? TradingStatus2.TRADING : TradingStatus2.SETTLED;
    }

    return null;
  }

}
