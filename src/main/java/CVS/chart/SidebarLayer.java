package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * Forwards resolution host calls to the owning panel, its history and the chart.
 */
class SidebarLayer extends LifecycleObject implements ResolutionHost {

  private ChartComponent chart;
  final LayoutPanel owner;

  /**
   * The chart may be null. The getters then return null, the scale is NaN, and setModel does
   * nothing.
   */
  public SidebarLayer(LayoutPanel owner, ChartComponent chart) {
    super();
    
    Objects.requireNonNull(owner);
    
    this.owner = owner;
    this.chart = chart;
  }
  
  @Override
  public void release() {
    if (!isReleased2())
      chart = null;
    
    super.release();
  }
  
  @Override
  public Component getComponent() {
    return chart == null ? null : chart.getComponent();
  }
  
  @Override
  public SeriesDescriptor getModel() {
    return chart == null ? null : chart.getDescriptor();
  }

  @Override
  public ContinuationRegistry getPalette() {
    return chart == null ? null : chart.getDataSource();
  }

  @Override
  public void setModel(SeriesDescriptor descriptor) {
    if (chart == null)
      return;
    
    chart.setDescriptor(descriptor);
  }
  
  @Override
  public float getScale() {
    return chart == null ? Float.NaN : chart.getRatio();
  }
  
  /**
   * Bounds come from the owner, not the chart.
   */
  @Override
  public Rectangle getBounds() {
    return owner.getBounds();
  }
  
  @Override
  public void refresh() {
    owner.refreshBoard();
  }
  
  @Override
  public void relayout() {
    owner.relayout();
  }
  
  @Override
  public void addListener(ChartTooltip2 overlay) {
    owner.setOverlay(overlay);
  }
  
  @Override
  public void removeListener(ChartTooltip2 overlay) {
    owner.removeOverlay(overlay);
  }

  /**
   * The resolution goes to the owner's history, under the current chart's contract.
   */
  @Override
  public void addResolution(NamedItem resolution) {
    owner.addHistory(resolution);
  }

}
