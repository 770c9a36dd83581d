package CVS.chart.renderer;

import CVS.chart.DataSetProvider;

/**
 *   Use the current high value.
 */
class OpenValueRenderer
extends DelegatingChartData
{
  public OpenValueRenderer(HighLowLineView v, DataSetProvider ds)
  {
    super(ds);
  }

  @Override
  public double getPointValue(Object value)
  {
    // Lets a line drawn from the point values trace the high values.
    return getHighValue(value);
  }
}
