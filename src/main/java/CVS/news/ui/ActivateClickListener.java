/*
 * Reacts to a close event from the tab component by calling expandAll on the news tab panel; the
 * mouse event itself is never read.
 */
package CVS.news.ui;

import CVS.ComponentsV2.tabs.CloseListener;

import java.awt.event.MouseEvent;

class ActivateClickListener
  implements CloseListener
{
  final NewsTabPanel window;

  ActivateClickListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void onClose(MouseEvent event)
  {
    this.window.expandAll();
  }
}
