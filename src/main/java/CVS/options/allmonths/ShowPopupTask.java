/*
 * Runnable that shows its PopupShowTask's menu at the stored position, doing nothing if that task
 * was cancelled and its menu cleared.
 */
package CVS.options.allmonths;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.JPopupMenu;

class ShowPopupTask extends RunnableTask
{

  final PopupShowTask owner;

  ShowPopupTask(PopupShowTask owner)
  {
    super();

    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void execute()
  {
    JPopupMenu menu = owner.menu;

    if (menu != null)
    {
      menu.show(owner.invoker, owner.posX, owner.posY);
    }
  }
}
