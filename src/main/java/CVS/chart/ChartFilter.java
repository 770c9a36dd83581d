/*
 * Adapts a ChartComponent to ChartSettingsHost: resolutions are supported while the chart is
 * visible, and contracts while it is selectable.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

class ChartFilter extends LifecycleObject implements ChartSettingsHost {

  private ChartComponent chart;
  
  public ChartFilter(LayoutPanel owner, ChartComponent chart) {
    super();
    
    // The owner must be non-null but is not kept.
    Objects.requireNonNull(owner);
    
    this.chart = chart;
  }
  
  @Override
  public void release() {
    if (isReleased2())
      return;
    
    chart = null;
    super.release();
  }

  @Override
  public boolean supportsResolutions() {
    return chart.isVisible();
  }
  
  @Override
  public boolean supportsContracts() {
    return chart.isSelectable();
  }
  
}
