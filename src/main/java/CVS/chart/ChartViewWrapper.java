/*
 * Adapts a ChartComponent and its owning LayoutPanel to ChartViewHost. Model, scale and layout
 * calls go to the chart, and return null or NaN once release has dropped it. Bounds, repaint,
 * layout, overlay and history calls go to the panel, which is still held after release.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Objects;

class ChartViewWrapper extends LifecycleObject implements ChartViewHost {
  
  private ChartComponent chart;
  final LayoutPanel owner;
  
  public ChartViewWrapper(LayoutPanel owner, ChartComponent chart) {
    super();
    
    Objects.requireNonNull(owner);
    
    this.owner = owner;
    this.chart = chart;
  }
  
  @Override
  public void release() {
    // The chart is cleared only on the first release, while super.release runs on every call.
    if (!isReleased2())
      chart = null;
    
    super.release();
  }
  
  @Override
  public SeriesDescriptor getModel() {
    return chart == null ? null : chart.getDescriptor();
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
  
  @Override
  public Rectangle getBounds() {
    return owner.getBounds();
  }
  
  @Override
  public void refresh() {
    owner.refreshBoard();
  }
  
  @Override
  public void invalidate() {
    owner.relayout();
  }
  
  @Override
  public void update() {
    owner.layoutChildren();
  }
  
  @Override
  public void addLabel(ChartTooltip2 overlay) {
    owner.setOverlay(overlay);
  }
  
  @Override
  public void removeLabel(ChartTooltip2 overlay) {
    owner.removeOverlay(overlay);
  }

  /**
   * Yields null when the history has no entry for the contract; a hit also refreshes that entry's
   * timestamp.
   */
  @Override
  public Iterator labelsFor(ChartKey contract) {
    return owner.getHistory().getResolutions(contract);
  }

  /**
   * Removes the resolution from the history for this contract, then relays out the panel through
   * invalidate.
   */
  @Override
  public void addItem(ChartKey contract, NamedItem resolution) {
    owner.getHistory().removeResolution(contract, resolution);
    invalidate();
  }
  
  @Override
  public ContinuationRegistry getLayout() {
    return chart == null ? null : chart.getDataSource();
  }

}
