/*
 * Swing action that, when fired with the "Add Alarm" command, calls back into the owning table
 * panel to open its alarm dialog, and hands any throwable to ErrorReporter instead of letting it
 * leave the handler.
 */
package CVS.timesales;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class AddAlarmAction
  extends AbstractAction {
   
  public AddAlarmAction(DataTablePanel parent2, String text, ImageIcon icon, String desc, Integer mnemonic, String actionCommand, KeyStroke accelerator)
  { 
    super(text, icon);
    
    owner = parent2;
    putValue(
      "ActionCommandKey", 
      actionCommand);
    putValue("ShortDescription", desc);
    putValue(
      "MnemonicKey", mnemonic);
    
    putValue("AcceleratorKey", accelerator);
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Any other action command is ignored.
      if (e.getActionCommand().equals("Add Alarm")) {
        owner.addAlarm();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass());
    }
  } final DataTablePanel owner;
}
