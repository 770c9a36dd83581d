/*
 * Tabbed pane look that hides the tab strip. The tab area has zero height, tabs and the content
 * border paint nothing, and tabForCoordinate always returns -1. Clicks therefore never hit a tab,
 * and pages are switched from code, as ScrollBarListener does.
 */
package CVS.themes;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

class NoTabTabbedPaneUI extends BasicTabbedPaneUI
{
  NoTabTabbedPaneUI(ThemesManagerDialog _owner)
  {
  }

  @Override
protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight)
{
  return 0;
}


  @Override
protected void paintTab(Graphics graphics, int tabPlacement, Rectangle[] rectangles, int tabIndex, Rectangle iconRectangle, Rectangle textRectangle)
{
}


@Override
protected void paintContentBorder(Graphics graphics, int tabPlacement, int selectedIndex)
{
}


public int tabForCoordinate(JTabbedPane pane, int x, int y)
{
  return -1;
}
}
