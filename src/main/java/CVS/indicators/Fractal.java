/*
 * Marks bars whose high stands above, or whose low stands below, their neighbours. An Up Fractal
 * arrow is placed at the high and a Down Fractal arrow at the low. recalculate takes the
 * start-time series and builds the high and low readers, and computeComponentValue runs
 * detectFractal for the requested bar. Change notifications walk back to earlier bars, whose
 * status depends on later ones. priceSource must be set by recalculate before any value request or
 * notification arrives.
 */
package CVS.indicators;

import CVS.collections.ObjectListView;
import CVS.chart.AbstractChart;
import CVS.chart.ArrowMarkerItem;
import CVS.chart.IndicatorGroup;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;

import java.awt.Color;

public class Fractal extends ArrowMarkerItem
{
  private HighPrice highCalculator;
  private LowPrice lowCalculator;
  private SeriesAccessor priceSource;
  /**
   * Holds the result of the last detectFractal call; it is overwritten on each value request.
   */
  private FractalDirection direction;

  public Fractal()
  {
    setCategory(IndicatorGroup.PATTERNS);
    setType("FRACTAL");
    setDescription("Fractal");
    addComponent("Up Fractal", "Down Arrow");
    addComponent("Down Fractal", "Up Arrow");
    setComponentProperty("Up Fractal", "Point Color", Color.blue);
    setComponentProperty("Down Fractal", "Point Color", Color.red);
  }

  @Override
  protected void recalculate()
  {
    AbstractChart dataSet = getDataSet();
    if (dataSet == null) {
      return;
    }

    this.priceSource = dataSet.getStartTime();

    // Without a price series the readers are not built, so later requests cannot be answered.
    if (this.priceSource == null) {
      return;
    }
    this.highCalculator = new HighPrice();
    this.lowCalculator = new LowPrice();
  }

  @Override
  protected double computeComponentValue(String componentName, Object timeOrIndex)
  {
    this.direction = detectFractal(timeOrIndex);
    // Example: a bar found UP that is asked for Down Fractal falls through to the final NaN, so
    // each bar shows at most one arrow.
    if (this.direction == FractalDirection.NONE)
    {
      return 0.0D / 0.0D;
    }

    if ((componentName.equals("Up Fractal")) && (this.direction == FractalDirection.UP))
    {
      return this.highCalculator.value(timeOrIndex);
    }

    if ((componentName.equals("Down Fractal")) && (this.direction == FractalDirection.DOWN))
    {
      return this.lowCalculator.value(timeOrIndex);
    }

    return 0.0D / 0.0D;
  }

  // A bar is a fractal when its high (or low) is strictly beyond that of the two bars on either side
  private FractalDirection detectFractal(Object timeOrIndex)
  {
    // Entries 1 and 2 of this list are compared as the following bars.
    ObjectListView source = this.priceSource.toPoint(timeOrIndex, 3);
    if (source.size() < 3)
    {
      return FractalDirection.NONE;
    }
    // Entries 0 and 1 of this list are compared as the preceding bars; fewer than three entries in
    // either list gives NONE.
    ObjectListView target = this.priceSource.toScreenPoint(timeOrIndex, 3);
    if (target.size() < 3)
    {
      return FractalDirection.NONE;
    }

    double pCurrent = this.highCalculator.value(timeOrIndex);
    double pPrev1 = this.highCalculator.value(target.get(0));
    double pPrev2 = this.highCalculator.value(target.get(1));

    // The comparison is strict: with highs 5, 7, 9, 8, 6 the middle bar is UP, but with highs 5,
    // 7, 9, 9, 6 it is not.
    if ((Double.compare(pCurrent, pPrev1) > 0) && (Double.compare(pCurrent, pPrev2) > 0))
    {
      double pNext1 = this.highCalculator.value(source.get(1));
      double pNext2 = this.highCalculator.value(source.get(2));

      if ((Double.compare(pCurrent, pNext1) > 0) && (Double.compare(pCurrent, pNext2) > 0))
      {
        return FractalDirection.UP;
      }
    }

    // The low test runs only when the high test fails, so a bar that is both an outer high and an
    // outer low is reported as UP.
    pCurrent = this.lowCalculator.value(timeOrIndex);
    pPrev1 = this.lowCalculator.value(target.get(0));
    pPrev2 = this.lowCalculator.value(target.get(1));

    if ((Double.compare(pCurrent, pPrev1) < 0) && (Double.compare(pCurrent, pPrev2) < 0))
    {
      double pNext1 = this.lowCalculator.value(source.get(1));
      double pNext2 = this.lowCalculator.value(source.get(2));

      if ((Double.compare(pCurrent, pNext1) < 0) && (Double.compare(pCurrent, pNext2) < 0))
      {
        return FractalDirection.DOWN;
      }
    }

    return FractalDirection.NONE;
  }

  @Override
  public void onDataChanged(Object timeOrIndex)
  {
    super.onDataChanged(timeOrIndex);

    ObjectListView points = this.priceSource.toScreenPoint(timeOrIndex, 3);

    if (points.size() < 3)
    {
      return;
    }
    // An earlier bar's fractal status depends on this one, so it is refreshed too
    PriceBar bar = (PriceBar)points.get(0);

    // Calling the overridden onDataChanged on that bar repeats this step, so the walk continues
    // back until fewer than three points are returned.
    refresh(bar);
    onDataChanged(bar);
  }

  @Override
  public void refreshAndNotify(Object timeOrIndex)
  {
    super.refreshAndNotify(timeOrIndex);

    ObjectListView points = this.priceSource.toScreenPoint(timeOrIndex, 3);

    if (points.size() < 3)
    {
      return;
    }
    // The same one-step refresh as in onDataChanged, whose own call then continues the chain back.
    PriceBar bar = (PriceBar)points.get(0);

    refresh(bar);
    onDataChanged(bar);
  }
}
