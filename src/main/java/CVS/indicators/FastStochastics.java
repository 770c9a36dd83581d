/*
 * Computes a fast stochastic oscillator as two plotted series, %K and %D, plus two horizontal
 * reference lines. recalculate builds both calculators over the chart's start-time series and
 * passes this indicator to them as the ValueStore they read and write per-bar values through.
 * computeComponentValue routes each %K or %D request to its calculator, reading both lengths from
 * properties on every request. The Up Level and Down Level properties are copied into the derived
 * line values whenever they change. recalculate must have run with a data set before any value is
 * requested, because the calculators are created only there.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ShiftedEvaluator;
import CVS.candle.pattern.StochasticOscillator;

import java.awt.Color;

public class FastStochastics extends AbstractIndicator
  implements ValueStore
{
  /**
   * Produces %K from the %K Length lookback; replaced on every successful recalculate.
   */
  private StochasticOscillator kCalculator;
  /**
   * Produces %D from both lengths, over the same start-time series and store as kCalculator.
   */
  private ShiftedEvaluator dCalculator;

  public FastStochastics()
  {
    setCategory(IndicatorGroup.OSCILLATORS);
    setType("FSTSTO");
    setDescription("Fast Stochastics");
    addComponent("%K", "Lines");
    addComponent("%D", "Lines");
    // computeComponentValue returns NaN for these two lines; their level comes from
    // setComponentValue here and in onPropertyChanged instead.
    addDerivedComponent("Up Level", "Lines");
    addDerivedComponent("Down Level", "Lines");
    setComponentValue("Up Level", 80.0D);
    setComponentValue("Down Level", 20.0D);

    PropertyFactory factory = PropertyFactory.getInstance();

    // The property ranges limit both lengths to 1..10000 and both levels to 0..100.
    addPropertyListener(factory.intProperty("%K Length", 14, 1, 10000));

    addPropertyListener(factory.intProperty("%D Length", 3, 1, 10000));

    addPropertyListener(factory.intProperty("Up Level", 80, 0, 100));

    addPropertyListener(factory.intProperty("Down Level", 20, 0, 100));

    addNamePart("%K Length");
    addNamePart("%D Length");

    setComponentProperty("%K", "Line Color", Color.orange);
    setComponentProperty("%K", "Line Width", Integer.valueOf(1));
    setComponentProperty("%K", "Line Style", "Continuous");
    setComponentProperty("%D", "Line Color", Color.yellow);
    setComponentProperty("%D", "Line Width", Integer.valueOf(1));
    setComponentProperty("%D", "Line Style", "Continuous");
    setComponentProperty("Up Level", "Line Color", Color.gray);
    setComponentProperty("Up Level", "Line Width", Integer.valueOf(1));
    setComponentProperty("Up Level", "Line Style", "Interrupted");
    setComponentProperty("Down Level", "Line Color", Color.gray);
    setComponentProperty("Down Level", "Line Width", Integer.valueOf(1));
    setComponentProperty("Down Level", "Line Style", "Interrupted");
  }

  @Override
  protected void recalculate()
  {
    AbstractChart dataSet = getDataSet();
    // Without a data set the previous calculators are kept, which are still null before the first
    // successful run.
    if (dataSet == null)
      return;
    SeriesAccessor startTime = dataSet.getStartTime();
    this.kCalculator = new StochasticOscillator(startTime, this);
    this.dCalculator = new ShiftedEvaluator(startTime, this);
  }

  @Override
  protected double computeComponentValue(String componentName, Object timeOrIndex)
  {
    // NaN is returned for any component this method does not compute, including the two level
    // lines.
    double value = 0.0D / 0.0D;

    if (componentName.equals("%K"))
    {
      value = computeK(timeOrIndex);
    }
    else if (componentName.equals("%D"))
    {
      value = computeD(timeOrIndex);
    }
    return value;
  }

  private double computeK(Object timeOrIndex)
  {
    double value = 0.0D / 0.0D;

    Integer kLen = (Integer)getProperty("%K Length").getValue();

    return this.kCalculator.getStochastic(timeOrIndex, kLen.intValue());
  }

  private double computeD(Object timeOrIndex)
  {
    double value = 0.0D / 0.0D;
    Integer kLen = (Integer)getProperty("%K Length").getValue();

    // Both lengths are passed, so with the defaults the call is evaluateAtShift(t, 14, 3).
    Integer dLen = (Integer)getProperty("%D Length").getValue();

    return this.dCalculator.evaluateAtShift(timeOrIndex, kLen.intValue(), dLen.intValue());
  }

  @Override
  protected void onPropertyChanged(Property property)
  {
    // Level changes are mirrored into the derived line values; for example, setting Up Level to 70
    // moves the upper line to 70. Every other property takes the inherited path.
    if (property.getName().equals("Up Level"))
    {
      int level = ((Integer)getProperty("Up Level").getValue()).intValue();

      setComponentValue("Up Level", level);
    }
    else if (property.getName().equals("Down Level"))
    {
      int level = ((Integer)getProperty("Down Level").getValue()).intValue();

      setComponentValue("Down Level", level);
    }
    else {
      super.onPropertyChanged(property);
    }
  }

  @Override
  public void putValue(Object timeOrIndex, String key, double value)
  {
    // Public ValueStore access, so that calculators given this object can store and fetch per-bar
    // values through it.
    super.putValue(timeOrIndex, key, value);
  }

  @Override
  public double getValue(Object timeOrIndex, String key)
  {
    return super.getValue(timeOrIndex, key);
  }
}
