/*
 * Computes a single MACD-style value, MACDDiff, from closing prices in two stages and hands its
 * drawing to MacdDataView. The first stage, VS2, subtracts the length-100 average of the close
 * from the length-3 average. The second stage subtracts the length-22 average of VS2 from VS2
 * itself. Each stage is cached per bar under its own key, with NaN meaning not yet computed. The
 * two adapter objects let the EMA calculators pull values back out of this class, so recalculate
 * must run before any value is requested.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.ClosePrice;

import java.awt.Color;

public class FeltonMacd extends AbstractIndicator
{
  private ClosePrice price;
  private EmaIndicator fastAverage;
  private EmaIndicator slowAverage;
  private EmaIndicator signalAverage;
  /**
   * Returns closes through macdDiff; this is the input to the length 3 and length 100 averages.
   */
  private MacdDiffFunction macdDiffSource;
  /**
   * Returns VS2 through computeVs2; this is the input to the length 22 average.
   */
  private Vs2Function vs2Source;

  public FeltonMacd()
  {
    macdDiffSource = new MacdDiffFunction(this);
    vs2Source = new Vs2Function(this);
    setCategory(IndicatorGroup.OSCILLATORS);
    setType("FLTMACD");
    setDescription("Felton Moving Average Convergence/Divergence");
    addComponent("MACDDiff", "custom dataview");
    setComponentProperty("MACDDiff", "Color", Color.yellow);
    setComponentProperty("MACDDiff", "Width", 2);
  }

  @Override
  protected void recalculate()
  {
    AbstractChart dataSet = getDataSet();
    if (dataSet == null)
      return;
    SeriesAccessor startTime = dataSet.getStartTime();
    price = new ClosePrice();
    fastAverage = new EmaIndicator(vs2Source, startTime);
    slowAverage = new EmaIndicator(macdDiffSource, startTime);
    // Two separate calculators over the same close source keep the length 3 and length 100
    // averages apart.
    signalAverage = new EmaIndicator(macdDiffSource, startTime);
  }

  @Override
  protected double computeComponentValue(String componentName, Object timeOrIndex)
  {
    double ma_mini = 0.0D / 0.0D;

    if (componentName.equals("MACDDiff"))
    {
      ma_mini = computeMacdDiff(timeOrIndex);
    }

    return ma_mini;
  }

  private double vs2Value(Object timeOrIndex)
  {
    return vs2Source.value(timeOrIndex);
  }

  private double fastAverageValue(Object timeOrIndex)
  {
    return fastAverage.compute(timeOrIndex, vs2Source, 22);
  }

  private double computeMacdDiff(Object timeOrIndex)
  {
    double diff = getValue(timeOrIndex, "MACDDiff");

    if (Double.isNaN(diff))
    {
      // Example: a VS2 of 1.5 and a length-22 average of VS2 of 0.9 give a MACDDiff of 0.6, which
      // is then cached for this bar.
      diff = vs2Value(timeOrIndex) - fastAverageValue(timeOrIndex);

      putValue(timeOrIndex, "MACDDiff", diff);
    }

    return diff;
  }

  /**
   * Returns the bar's close from the ClosePrice built in recalculate; MacdDiffFunction feeds it to
   * the length 3 and length 100 averages.
   */
  final double macdDiff(Object timeOrIndex)
  {
    return price.value(timeOrIndex);
  }

  final double computeVs2(Object timeOrIndex)
  {
    double vs2 = getValue(timeOrIndex, "VS2");

    if (Double.isNaN(vs2))
    {
      // Difference between the short (3) and long (100) averages of the price
      vs2 = signalAverage.compute(timeOrIndex, macdDiffSource, 3) - slowAverage.compute(timeOrIndex, macdDiffSource, 100);

      putValue(timeOrIndex, "VS2", vs2);
    }

    return vs2;
  }

  @Override
  protected PlotItem createComponentRenderer(String componentName, String interpolation, DataSetProvider source)
  {
    // MACDDiff is added with this interpolation in the constructor, so it is drawn by
    // MacdDataView; any other interpolation gets the inherited renderer.
    if (interpolation.equals("custom dataview"))
    {
      return new MacdDataView(this, "custom dataview", source);
    }
    return super.createComponentRenderer(componentName, interpolation, source);
  }
}
