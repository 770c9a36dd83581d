/*
 * Beeps when the event's editor is not writable and otherwise does nothing; it makes no edit
 * itself.
 */
package CVS.editor.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnabledCheckAction
  implements ActionListener
{
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    ConditionOwner textArea = ConditionOwner.getOwner(evt);

    if(!textArea.isWritable())
    {
      textArea.getToolkit().beep();
      return;
    }
  }
}
