/*
 * Relays each request from the tab selection dialog to the news toolbar, reaching it through the
 * owning action's window. Close and rename return the toolbar's own result.
 */
package CVS.news.ui;

import CVS.ComponentsV2.tabs.TabListener;

class NewsTabsSelectionHandler
  implements TabListener
{
  final NewsTabsAction parent;

  NewsTabsSelectionHandler(NewsTabsAction newsTabsAction)
  {
    this.parent = newsTabsAction;
  }

  @Override
  public void activateTab(int index)
  {
    this.parent.window.toolbar.activateTab(index);
  }

  @Override
  public boolean closeTabs(int[] indexes)
  {
    return this.parent.window.toolbar.removeTabs(indexes);
  }

  @Override
  public boolean renameTab(int index)
  {
    return this.parent.window.toolbar.renameTab(index);
  }
}
