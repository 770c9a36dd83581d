/*
 * Passes each string action it receives straight to the news tab panel's selectItem, using the
 * action string itself as the item to select.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.StringActionListener;

class ActionDispatcher
  implements StringActionListener
{
  final NewsTabPanel window;

  ActionDispatcher(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void actionPerformed(String action)
  {
    this.window.selectItem(action);
  }
}
