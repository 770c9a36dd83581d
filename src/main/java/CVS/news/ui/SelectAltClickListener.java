/*
 * On a mouse press reported by the tab component, renames the toolbar's selected tab; the event
 * itself is not read.
 */
package CVS.news.ui;

import CVS.ComponentsV2.tabs.MousePressHandler;

import java.awt.event.MouseEvent;

class SelectAltClickListener
  implements MousePressHandler
{
  final NewsTabPanel window;

  SelectAltClickListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void onMousePress(MouseEvent event)
  {
    this.window.toolbar.renameSelectedTab();
  }
}
