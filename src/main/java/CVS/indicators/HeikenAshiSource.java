/*
 * Adapts HeikenAshi to the DataSetProvider interface the candle renderer reads. Each price request
 * is forwarded to owner.getValue with a fixed component number: open 0, high 1, low 2, close 3,
 * and point value 1. The series and symbol come straight from the owner.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.SeriesAccessor;

class HeikenAshiSource
  implements DataSetProvider
{
  /**
   * Required; the constructor rejects null.
   */
  final HeikenAshi owner;

  public HeikenAshiSource(HeikenAshi owner)
  {
    if (owner == null)
      throw new NullPointerException();
    this.owner = owner;
  }

  @Override
  public SeriesAccessor getSeries()
  {
    return this.owner.getPriceSeries();
  }

  @Override
  public double getHighValue(Object timeOrIndex)
  {
    return this.owner.getValue(1, timeOrIndex);
  }

  @Override
  public double getLowValue(Object timeOrIndex)
  {
    return this.owner.getValue(2, timeOrIndex);
  }

  @Override
  public double getCloseValue(Object timeOrIndex)
  {
    return this.owner.getValue(3, timeOrIndex);
  }

  @Override
  public double getOpenValue(Object timeOrIndex)
  {
    return this.owner.getValue(0, timeOrIndex);
  }

  @Override
  public double getPointValue(Object timeOrIndex)
  {
    return this.owner.getValue(1, timeOrIndex);
  }

  @Override
  public char getSymbol()
  {
    return this.owner.getSymbol();
  }
}
