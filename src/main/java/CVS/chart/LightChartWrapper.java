/*
 * Adapts a ChartComponent and its owning LayoutPanel to SlotHost. Chart and zoom calls go to the
 * chart, and give null, NaN or nothing once release has dropped it. Repaint, layout and overlay
 * calls go to the panel.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

class LightChartWrapper extends LifecycleObject implements SlotHost {

  private ChartComponent chart;
  final LayoutPanel owner;
  
  public LightChartWrapper(LayoutPanel owner, ChartComponent chart) {
    super();
    
    Objects.requireNonNull(owner);
    
    this.owner = owner;
    this.chart = chart;
  }
  
  @Override
  public void release() {
    // Only the first release clears the chart; super.release runs on every call.
    if (!isReleased2())
      chart = null;
    
    super.release();
  }
  
  @Override
  public SeriesDescriptor getChart() {
    return chart == null ? null : chart.getDescriptor();
  }

  @Override
  public void setChart(SeriesDescriptor descriptor) {
    if (chart == null)
      return;
    
    chart.setDescriptor(descriptor);
  }
  
  @Override
  public float getZoom() {
    return chart == null ? Float.NaN : chart.getRatio();
  }
  
  @Override
  public void invalidate() {
    // Invalidation here repaints the board without a relayout, unlike ChartViewWrapper.invalidate,
    // which relays out.
    owner.refreshBoard();
  }
  
  @Override
  public void markChanged() {
    owner.layoutChildren();
  }
  
  @Override
  public void addListener(ChartTooltip2 overlay) {
    owner.setOverlay(overlay);
  }
  
  @Override
  public void removeListener(ChartTooltip2 overlay) {
    owner.removeOverlay(overlay);
  }

}
