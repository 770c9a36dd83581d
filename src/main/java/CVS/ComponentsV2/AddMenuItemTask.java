/*
 * Carries a menu and an item so that PopupMenu.addMenuItem can repeat the call on the event
 * thread; the menu must not be null, but the item may be.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.JMenuItem;

class AddMenuItemTask extends RunnableTask {
    final JMenuItem item;
    final PopupMenu menu;
    AddMenuItemTask(PopupMenu menu, JMenuItem item) {
      this.item = item;
      Objects.requireNonNull(menu);
      this.menu = menu;
    }

    @Override
    public void execute() {

      menu.addMenuItem(item);
    }
  }
