/*
 * Abstract UI delegate contract that reports an item's height and bounds by index within a
 * PageTabbedPane.
 */
package CVS.ComponentsV2;

import java.awt.Rectangle;

import javax.swing.plaf.ComponentUI;

public abstract class ShortcutsBarUI extends ComponentUI
{
  public abstract int getItemHeight(PageTabbedPane pane, int index, int size);

  public abstract Rectangle getItemBounds(PageTabbedPane pane, int index);
}
