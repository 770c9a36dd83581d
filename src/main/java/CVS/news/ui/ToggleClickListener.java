/*
 * On mouse release, opens the toolbar tab at the index the toolbar reports for the event in its
 * own window.
 */
package CVS.news.ui;

import CVS.ComponentsV2.tabs.MouseReleaseHandler;

import java.awt.event.MouseEvent;

class ToggleClickListener
  implements MouseReleaseHandler
{
  final NewsTabPanel window;

  ToggleClickListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void onMouseRelease(MouseEvent event)
  {
    this.window.toolbar.openTabInWindow(this.window.toolbar.getEventTabIndex());
  }
}
