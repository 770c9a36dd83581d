/*
 * On any scroll adjustment, turns on autoscrolling for the list view, but only if it exists, is
 * visible and has a non-empty visible area.
 */
package CVS.news.ui;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScrollSyncListener
  implements AdjustmentListener
{
  final NewsTabPanel window;

  ScrollSyncListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    if (this.window.listView == null)
      return;
    if ((this.window.listView.isVisible()) && 
      (!this.window.listView.getVisibleRect().isEmpty())) {
      this.window.listView.setAutoscrolls(true);
    }
  }
}
