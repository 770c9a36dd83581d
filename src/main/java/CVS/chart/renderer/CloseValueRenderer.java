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
  public double getPointValue(Object value)
  {
    // Lets a line drawn from the point values trace the low values.
    return getLowValue(value);
  }
}
