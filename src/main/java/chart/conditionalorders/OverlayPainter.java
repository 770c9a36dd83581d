/*
 * Chart box that keeps the latest list of entries, an owner handle, the chart it is attached to, a
 * 30 percent source-over composite, and a flag taken from the panel's display-markings setting.
 * Entries are replaced wholesale under a lock on the list.
 */
package chart.conditionalorders;

import CVS.chart.AbstractChart;
import CVS.chart.BaseChartBox;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.AlphaComposite;
import java.awt.Graphics;

public class OverlayPainter extends BaseChartBox {
  
  private Handle owner;
  private ObjectList painter;
  private AbstractChart source;
  private AlphaComposite alpha;
  private boolean enabled;
  
  public OverlayPainter(ChartSettings2 settings, Handle owner) {
    super(settings);
    this.owner = owner;
    this.enabled = true;
    this.painter = new ObjectList(1);
    this.alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
  }
  
  @Override
  public void release() {
    if (isReleased2() == true)
      return;
    
    this.painter.release();
    this.source = null;
    this.owner = null;
    super.release();
  }
  
  public void updateFrom(PanelSettings rules) {
    enabled = rules.isDisplayMarkings();
  }
  
  public void addEntry(ObjectListView entries) {
    // Clear and addAll run under the list's monitor, so another thread locking the same list never
    // sees it emptied but not yet refilled.
    synchronized (this.painter) {
      painter.clear();
      painter.addAll(entries);
    }
  }
  
  public void clear() {
    
  }
  
  @Override
  public void setChart(AbstractChart source) {
    this.source = source;
  }
  
  @Override
  public void paint(Graphics graphics, InteractionMode mode) {
    ;
  }
  
}
