package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

/**
 * Runs a popup show on the event thread for callers that are on other threads: either
 * PopupMenu.show with the same component and coordinates (only the menu is checked for null), or
 * showWindow of a PopupContent.
 */
class ShowPopupTask extends RunnableTask {
    final PopupMenu menu;
    final Component component;
    final int x;
    final int y;
    final PopupContent owner;
    ShowPopupTask(PopupMenu menu, Component component, int x, int y)
    {
      this.component = component;
      this.x = x;
      this.y = y;
      Objects.requireNonNull(menu);
      this.menu = menu;
      this.owner = null;
    }

    ShowPopupTask(final PopupContent owner2)
    {
      this.owner = Objects.requireNonNull(owner2);
      this.menu = null;
      this.component = null;
      this.x = 0;
      this.y = 0;
    }

    @Override
    public void execute()
    {
      if (owner != null)
      {
        this.owner.showWindow();
        return;
      }
      menu.show(component, x, y);
    }
  }
