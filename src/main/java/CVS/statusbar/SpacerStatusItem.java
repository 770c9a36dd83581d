/*
 * Supplies an empty JPanel as a status bar item's content, taking up space without showing
 * anything.
 */
package CVS.statusbar;

import CVS.tabs.StatusBarItem;

import javax.swing.JPanel;

public class SpacerStatusItem
  extends StatusBarItem
{
  @Override
  protected JPanel createContent()
  {
    return new JPanel();
  }
}
