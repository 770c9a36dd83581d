package CVS.chart;

import java.awt.Rectangle;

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

  /**
   * The box's own rectangle; by default the held bounds. Boxes that float inside their bounds
   * return the floating rectangle.
   */
  @Override
  public Rectangle getHitArea() {
    return getBounds();
  }

  @Override
  public boolean contains(int x, int y) {
    Rectangle area = getHitArea();
    return area != null && area.contains(x, y);
  }
}
