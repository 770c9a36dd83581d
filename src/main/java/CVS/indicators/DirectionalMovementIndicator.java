/*
 * Computes the Directional Movement Indicator: +DI and -DI from smoothed directional movement over
 * smoothed true range, and ADX as a Wilder average of DX. recalculate builds per-bar extractors
 * for true range and both movements on the data set's series, together with the two averages. The
 * averages read their input through small adapter objects. Three of them call back into getDx,
 * getPlusDm and getMinusDm, so each average pulls values from this class per point.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.SmoothedAverage;
import CVS.indicators2.WildersAverage;
import CVS.candle.pattern.DirectionalMove;
import CVS.candle.pattern.PlusDirectionalMovement;
import CVS.candle.pattern.TrueRangeIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class DirectionalMovementIndicator
    extends AbstractIndicator
{
  private TrueRangeIndicator trueRangeSource;
  private PlusDirectionalMovement plusDmSource;
  private DirectionalMove minusDmSource;

  /**
   * Wilder average over DX, read through dxSource, which gives the ADX line.
   */
  private WildersAverage adxSmoother;
  /**
   * One SmoothedAverage serves +DM, -DM and true range; the source passed to compute decides which
   * series is averaged.
   */
  private SmoothedAverage dmSmoother;

  private DxSource dxSource = new DxSource(this);
  private PlusDmSource plusDmSourceField = new PlusDmSource(this);
  private MinusDmSource minusDmSourceField = new MinusDmSource(this);
  private DmTrueRangeSource trueRangeSourceField = new DmTrueRangeSource(this);

  public DirectionalMovementIndicator()
  {
    this.setOverlay(false);
    this.setCategory(IndicatorGroup.WAVES);

    this.setType("DMI");
    this.setDescription("Directional Movement Indicator");

    this.addComponent("+DI", "Lines"); // 0
    this.addComponent("-DI", "Lines"); // 1
    this.addComponent("ADX", "Lines"); // 2

    PropertyFactory factory = PropertyFactory.getInstance();
    this.addProperty(factory.intProperty("Length", 14, 1, 10000));

    this.addNamePart("Length");

    this.setComponentProperty("+DI", "Line Color", Color.BLUE);
    this.setComponentProperty("+DI", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("+DI", "Line Style", "Continuous");
    this.setComponentProperty("-DI", "Line Color", Color.RED);
    this.setComponentProperty("-DI", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("-DI", "Line Style", "Continuous");
    this.setComponentProperty("ADX", "Line Color", Color.GREEN);
    this.setComponentProperty("ADX", "Line Width", Integer.valueOf(1));
    this.setComponentProperty("ADX", "Line Style", "Continuous");
  }

  @Override
  protected void recalculate()
  {
    // Without a data set the previous sources are kept, since each of them needs the series as its
    // base.
    AbstractChart dataSet = this.getDataSet();
    if (dataSet == null)
    {
      return;
    }

    SeriesAccessor chart = dataSet.getStartTime();
    this.trueRangeSource = new TrueRangeIndicator(chart);
    this.plusDmSource = new PlusDirectionalMovement(chart);
    this.minusDmSource = new DirectionalMove(chart);

    this.adxSmoother = new WildersAverage(this.dxSource,chart);
    this.dmSmoother = new SmoothedAverage(this.trueRangeSourceField,chart);
  }

  @Override
  protected double computeComponentValue(String name, Object value)
  {
    double ret = Double.NaN;

    // Get indicator properties
    Integer length = (Integer) this.getProperty("Length").getValue();

    // +DI and -DI go through their caching getters; ADX is computed by the average on each call,
    // and an unknown name gives NaN.
    if (name.equals("+DI"))
    {
      double val = this.getPlusDi(value);
      if (Double.isNaN(val))
      {
        return ret;
      }
      ret = val;
    }
    else if (name.equals("-DI"))
    {
      double val = this.getMinusDi(value);
      if (Double.isNaN(val))
      {
        return ret;
      }
      ret = val;
    }
    else if (name.equals("ADX"))
    {
      ret = this.adxSmoother.compute(value, this.dxSource, length);
    }

    return ret;
  }

  private double getPlusDi(Object value)
  {
    double ret = this.getValue(value, "+DI");

    if (Double.isNaN(ret))
    {
      Integer length = (Integer) this.getProperty("Length").getValue();
      // +DI is 100 times smoothed +DM over smoothed true range across Length bars; for example 2
      // over 8 gives 25. The result is cached under "+DI".
      ret = 100 * this.dmSmoother.compute(value, this.plusDmSourceField, length) /
          this.dmSmoother.compute(value, this.trueRangeSourceField, length);

      this.putValue(value, "+DI", ret);
    }

    return ret;
  }

  private double getMinusDi(Object value)
  {
    double ret = this.getValue(value, "-DI");

    if (Double.isNaN(ret))
    {
      Integer length = (Integer) this.getProperty("Length").getValue();
      // Same form as +DI, using smoothed -DM, and cached under "-DI".
      ret = 100 * this.dmSmoother.compute(value, this.minusDmSourceField, length) /
          this.dmSmoother.compute(value, this.trueRangeSourceField, length);

      this.putValue(value, "-DI", ret);
    }

    return ret;
  }

  final double getDx(Object value)
  {
    double ret = getValue(value, "DX");

    if (Double.isNaN(ret))
    {
      double plusDI = getPlusDi(value);
      if (Double.isNaN(plusDI))
      {
        // A missing DI, or both DIs at zero, returns 0 without caching, which keeps 0/0 out of DX
        // and so out of ADX.
        return 0;
      }
      double minusDI = getMinusDi(value);
      if (Double.isNaN(minusDI))
      {
        return 0;
      }

      if (Double.compare(plusDI, 0) == 0 &&
          Double.compare(minusDI, 0) == 0)
      {
        return 0;
      }

      // DX is 100 times the absolute DI difference over the DI sum; +DI 25 and -DI 15 give 100 ×
      // 10 / 40 = 25.
      ret = 100 * Math.abs(plusDI - minusDI) / (plusDI + minusDI);

      putValue(value, "DX", ret);
    }

    return ret;
  }

  final double getPlusDm(Object value)
  {
    // Raw per-bar values, not cached, read by the adapters that feed the smoothing average.
    return this.plusDmSource.value(value);
  }

  final double getMinusDm(Object value)
  {
    return this.minusDmSource.value(value);
  }

  final double getTrueRange(Object value)
  {
    return this.trueRangeSource.value(value);
  }
}
