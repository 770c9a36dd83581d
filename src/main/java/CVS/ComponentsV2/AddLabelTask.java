package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Queued by PopupMenu.addLabelItem; execute repeats that call on the event thread.
 */
class AddLabelTask extends RunnableTask {
    final String label;
    final PopupMenu menu;
    AddLabelTask(PopupMenu menu,String label) {
      this.label = label;
      Objects.requireNonNull(menu);
      this.menu = menu;
    }
    @Override
    public void execute()
    {
      menu.addLabelItem(label);
    }
  }
