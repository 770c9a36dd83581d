/*
 * Task that shows the owning panel's warningMessage in a warning window over the active window,
 * then destroys the window and clears the message so it is not shown again.
 */
package CVS.timesales;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class WarningTask2
  extends RunnableTask
  {
  
  WarningTask2(DataTablePanel parent2)
  {
    owner = parent2;
  }
  
  @Override
  public void execute()
  {
    MessageWindow mw = new MessageWindow(owner.warningMessage, MessageWindow.warningLevel);
    
    mw.show(
      CVSApplication.getInstance().getActiveWindow2(), 
      Messages.getMessage("General", "Warning"), true);
    
    mw.destroy();
    
    owner.warningMessage = null; } final DataTablePanel owner;
}
