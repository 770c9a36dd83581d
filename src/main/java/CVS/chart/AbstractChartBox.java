package CVS.chart;

public abstract class AbstractChartBox extends BaseChartBox implements HitTester {
  public AbstractChartBox(ChartSettings2 charSettings) {
    super(charSettings);
  }
  
  /**
   * Follows the flag from setReleased, not the release() lifecycle.
   */
  @Override
  public boolean isInteractive() {
    return isReleased();
  }
}
