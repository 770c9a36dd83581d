package CVS.chart.renderer;

import CVS.chart.DataSetProvider;

/**
 *   Use the current low value.
 */
class CloseValueRenderer
  extends DelegatingChartData
{
  public CloseValueRenderer(HighLowLineView v, DataSetProvider ds)
  {
    super(ds);
  }

  @Override
  public double getPreviousClose(Object value)
  {
    // Lets a line drawn from previous closes trace the low values.
    return getLow(value);
  }
}
