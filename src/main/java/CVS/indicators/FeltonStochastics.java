/*
 * Plots a single stochastic line, %K, with fixed lengths, alongside reference lines at 80 and 20;
 * no property sets the lengths. recalculate creates the evaluator over the chart's start-time
 * series, with this indicator as its ValueStore. computeK caches each bar's result under the key
 * K, so a bar whose result is a number is evaluated only once.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ShiftedEvaluator;

import java.awt.Color;

public class FeltonStochastics extends AbstractIndicator
  implements ValueStore
{
  private ShiftedEvaluator kCalculator;

  public FeltonStochastics()
  {
    setCategory(IndicatorGroup.OSCILLATORS);
    setType("FLTSTO");
    setDescription("Felton Stochastics");
    addComponent("%K", "Lines");
    addDerivedComponent("Up Level", "Lines");
    addDerivedComponent("Down Level", "Lines");
    setComponentValue("Up Level", 80.0D);
    setComponentValue("Down Level", 20.0D);

    setComponentProperty("%K", "Line Color", Color.green);
    setComponentProperty("%K", "Line Width", Integer.valueOf(2));
    setComponentProperty("%K", "Line Style", "Continuous");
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
    if (dataSet == null)
      return;
    SeriesAccessor startTime = dataSet.getStartTime();
    // This must run before computeK, which otherwise finds no evaluator.
    this.kCalculator = new ShiftedEvaluator(startTime, this);
  }

  @Override
  protected double computeComponentValue(String componentName, Object timeOrIndex)
  {
    double value = 0.0D / 0.0D;

    if (componentName.equals("%K"))
    {
      value = computeK(timeOrIndex);
    }
    return value;
  }

  private double computeK(Object timeOrIndex)
  {
    double value = getValue(timeOrIndex, "K");

    // A stored NaN cannot be told apart from a missing entry, so a bar whose result is NaN is
    // recomputed on every request.
    if (Double.isNaN(value))
    {
      // The lengths are fixed at 6 and 2; unlike FastStochastics, no property changes them.
      value = this.kCalculator.evaluateAtShift(timeOrIndex, 6, 2);

      putValue(timeOrIndex, "K", value);
    }

    return value;
  }

  @Override
  public void putValue(Object timeOrIndex, String key, double value)
  {
    super.putValue(timeOrIndex, key, value);
  }

  @Override
  public double getValue(Object timeOrIndex, String key)
  {
    return super.getValue(timeOrIndex, key);
  }
}
