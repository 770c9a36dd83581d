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
  public double getPreviousClose(Object value)
  {
    // Lets a line drawn from previous closes trace the high values.
    return getHigh(value);
  }
}
