/*
 * Opens a tab selection dialog over the news toolbar's tabs, titled from the localized News
 * messages. The dialog's activate, close and rename requests go back to the toolbar through a
 * NewsTabsSelectionHandler, and the dialog is destroyed once showDialog returns.
 */
package CVS.news.ui;

import CVS.CVSApplication;
import CVS.ComponentsV2.tabs.TabSelectWindow;
import CVS.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewsTabsAction
  implements ActionListener
{
  final NewsTabPanel window;

  NewsTabsAction(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    TabSelectWindow tabsSelect = new TabSelectWindow(this.window.toolbar);
    tabsSelect.setTitle(Messages.getMessage("News", "Tabs"));
    tabsSelect.addListener(new NewsTabsSelectionHandler(this));
    tabsSelect.showDialog(CVSApplication.getInstance().getWorkspacesFrame(), true);
    tabsSelect.destroy();
  }
}
