/*
 * Handles the popup search panel's buttons and keys. "Add Tab" opens a plain search and "Trigger
 * Advanced Search" an advanced one, both using the search field's current text.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchKeyAdapter extends KeyAdapter
  implements StringActionListener
{
  final NewsTabPanel window;

  SearchKeyAdapter(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void actionPerformed(String action)
  {
    String searchText = this.window.actionBar.getSearchField().getText();

    // Any other action string is ignored.
    if (action.equals("Add Tab"))
      this.window.openSearch(false, searchText);
    else if (action.equals("Trigger Advanced Search"))
      this.window.openSearch(true, searchText);
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    // Key codes are checked, not modifiers, so pressing Control alone starts an advanced search
    // and Alt alone adds a tab; Escape hides the popup.
    if (e.getKeyCode() == KeyEvent.VK_CONTROL)
      actionPerformed("Trigger Advanced Search");
    else if (e.getKeyCode() == KeyEvent.VK_ALT)
      actionPerformed("Add Tab");
    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      this.window.popupMenu.requestFocus();
      this.window.popupMenu.setVisible(false);
    }
  }
}
