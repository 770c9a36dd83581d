package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

/**
 * Repeats PopupMenu.show on the event thread with the same component and coordinates; only the
 * menu is checked for null.
 */
class ShowPopupTask extends RunnableTask {
    final PopupMenu menu;
    final Component component;
    final int x;
    final int y;
    ShowPopupTask(PopupMenu menu, Component component, int x, int y)
    {
      this.component = component;
      this.x = x;
      this.y = y;
      Objects.requireNonNull(menu);
      this.menu = menu;
    }
    @Override
    public void perform()
    {
      menu.show(component, x, y);
    }
  }
