/*
 * Abstract chart base that supplies the renderer factory used to build charts: the held
 * dataProvider if one is set, otherwise the shared ChartFactory instance.
 */
package CVS.chart;

abstract class ChartTask extends AbstractChart {

  private ChartFactoryHook dataProvider;

  ChartTask(SeriesDescriptor readyFlags, ChartSettings2 clientSettings) {
    super(readyFlags, clientSettings);
  }

  @Override
  public void markDone() {
    if (isStarted()) return;
    dataProvider = null;
    super.markDone();
  }

  @Override
  public ChartFactoryHook createRenderer() {
    ChartFactoryHook rc = dataProvider;
    if (rc == null) rc = ChartFactory.getInstance();
    return rc;
  }
}
