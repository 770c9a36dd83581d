/*
 * On a mouse drag reported by the tab component, renames the toolbar's selected tab; the event
 * itself is not read.
 */
package CVS.news.ui;

import CVS.ComponentsV2.tabs.MouseDragHandler;

import java.awt.event.MouseEvent;

class SelectClickListener
  implements MouseDragHandler
{
  final NewsTabPanel window;

  SelectClickListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void onMouseDrag(MouseEvent event)
  {
    this.window.toolbar.renameSelectedTab();
  }
}
