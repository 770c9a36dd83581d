/*
 * Keeps registered zoom listeners in insertion order and sends each wheel zoom to the first one
 * that matches the kind and contains the point. A chart-area listener added after a time-scale
 * listener has its events forwarded to that time-scale listener. The centered-zoom setting decides
 * whether a dispatched event calls onZoom or onUnzoom.
 */
package CVS.q.c.zoom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.chart.ChartSettings3;

public class ZoomManager
  extends LifecycleObject
{
  private boolean reversed;
  private ObjectList zooms = new ObjectList(2);
  private ZoomEntry timeScaleZoom = null;
  
  @Override
  public void release()
  {
    if (isReleased()) {
      return;
    }
    this.zooms.clear();
    
    super.release();
  }
  
  public void addZoom(ZoomType type, ZoomListener listener)
  {
    ZoomEntry entry = new ZoomEntry(type, listener);
    if (type == ZoomType.TIME_SCALE_ZOOM)
    {
      // A newer time-scale entry replaces this reference, while the older entry stays in the list.
      this.timeScaleZoom = entry;
    }
    else
    {
      // Only chart-area entries added after a time-scale entry get linked; entries added before it
      // keep their own listener.
      syncChartAreaZoom(entry);
    }
    this.zooms.add(entry);
  }
  
  public void removeZoom(ZoomListener listener)
  {
    // Scanning from the end removes only the most recently added entry for the listener;
    // timeScaleZoom and any delegates already set are left unchanged.
    for (int i = this.zooms.size() - 1; i >= 0; i--)
    {
      ZoomEntry entry = (ZoomEntry)this.zooms.get(i);
      if ((entry != null) && (entry.matches(listener)))
      {
        this.zooms.removeIdentity(entry);
        return;
      }
    }
  }
  
  public void setReversed(ChartSettings3 settings)
  {
    if (settings == null) {
      return;
    }
    // A null settings object leaves the current mode unchanged.
    this.reversed = settings.isCenteredZoom();
  }
  
  public boolean dispatchZoom(ZoomType type, int x, int y, int ticks)
  {
    boolean handled = false;
    boolean reversed = this.reversed;
    for (ZoomEntry entry : (Iterable<ZoomEntry>)this.zooms)
    {
      // Entries of another kind, or whose listener does not contain the point, are skipped, so at
      // most one entry handles each event.
      if ((entry == null) || 
        (entry.getType() != type) || 
        (!entry.contains(x, y))) {
        continue;
      }
      // In centered mode the direction is swapped: the same event calls onUnzoom instead of
      // onZoom.
      if (reversed) {
        entry.onUnzoom(x, y, ticks);
      } else {
        entry.onZoom(x, y, ticks);
      }
      handled = true;
      break;
    }
    return handled;
  }
  
  // A chart-area zoom forwards its events to the already registered time-scale listener
  private void syncChartAreaZoom(ZoomEntry entry)
  {
    if ((entry == null) || (this.timeScaleZoom == null)) {
      return;
    }
    if (entry.getType() != ZoomType.CHART_AREA_ZOOM) {
      return;
    }
    if (entry.getListener() == this.timeScaleZoom.getListener()) {
      return;
    }
    entry.setDelegate(this.timeScaleZoom.getListener());
  }
}
