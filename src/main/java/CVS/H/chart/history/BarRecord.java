/*
 * Holds one bar's values in three arrays indexed by enum ordinal: trading dates, long bar fields
 * and prices. Setters fill slots after construction, and getters read them back. Slots never set
 * return the defaults chosen in the constructor.
 */
package CVS.H.chart.history;

import CVS.quotes.DailyBarRecord;
import CVS.quotes.BarField;
import CVS.quotes.PriceField2;
import CVS.quotes.RolloverField;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.DateTime;

/**
 * Bar record of a stored chart.
 */

public class BarRecord implements DailyBarRecord
{
  /**
   * Stays TRADING unless setStatus is called.
   */
  private TradingStatus2 status = TradingStatus2.TRADING;
  private DateTime[] objects;
  private long[] longValues;
  private double[] doubleValues;

  public BarRecord()
  {
    // Each array is sized to its enum's constant count, so field.ordinal() is always a valid index
    // into it.
    objects = new DateTime[TradingDateField.values().length];
    for (int i = 0; i < objects.length; i++)
    {
      objects[i] = null;
    }

    longValues = new long[BarField.values().length];
    for (int i = 0; i < longValues.length; i++)
    {
      longValues[i] = 0L;
    }

    doubleValues = new double[PriceField2.values().length];
    for (int i = 0; i < doubleValues.length; i++)
    {
      // NaN marks a price that was never set, so it can be told apart from a real zero price;
      // unset dates stay null and unset long fields stay 0.
      doubleValues[i] = Double.NaN;
    }
  }

  @Override
  public double getPrice(PriceField2 field)
  {
    return doubleValues[field.ordinal()];
  }

  public void setDouble(PriceField2 field,
                        double price)
  {
    doubleValues[field.ordinal()] = price;
  }

  @Override
  public long getBarLong(BarField field)
  {
    return longValues[field.ordinal()];
  }

  public void setLong(BarField field,
                      long longValue)
  {
    longValues[field.ordinal()] = longValue;
  }

  @Override
  public DateTime getTradingDate(TradingDateField field)
  {
    return objects[field.ordinal()];
  }

  @Override
  public String getRolloverData(RolloverField field)
  {
    // No rollover data is kept for stored bars.
    return null;
  }

  public void setObject(TradingDateField field,
                        DateTime date)
  {
    objects[field.ordinal()] = date;
  }

  @Override
  public TradingStatus2 getTradingStatus()
  {
    return status;
  }

  public void setStatus(TradingStatus2 status)
  {
    this.status = status;
  }
}
