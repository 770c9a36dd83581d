/*
 * Scheduled task that, when executed, queues a ShowPopupTask on the Swing event thread to show the
 * menu at the stored position relative to the invoker.
 */
package CVS.options.allmonths;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.awt.Component;

import javax.swing.JPopupMenu;

class PopupShowTask extends ScheduledTask
{

  JPopupMenu menu;

  Component invoker;

  final int posX;

  final int posY;

  public PopupShowTask(JPopupMenu menu, Component invoker, int posX, int posY)
  {
    this.menu = menu;

    this.invoker = invoker;

    this.posX = posX;

    this.posY = posY;
  }

  @Override
  public synchronized void cancelSafely()
  {
    if (isCancelled())
    {
      return;
    }

    // Clearing menu lets a pending ShowPopupTask see null and skip showing the menu.
    menu = null;
    invoker = null;
    super.cancelSafely();
  }

  @Override
  public synchronized void execute()
  {
    SwingUtils.invokeLater(new ShowPopupTask(this));
  }
}
