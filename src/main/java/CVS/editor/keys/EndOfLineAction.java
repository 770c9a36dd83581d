/*
 * Moves the caret to the document end, the offset equal to getTextLength(). When built with select
 * true, it instead extends the selection from the mark to that offset.
 */
package CVS.editor.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EndOfLineAction
  implements ActionListener
{
  private boolean select;

  public EndOfLineAction(boolean select)
  {
    this.select = select;
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    ConditionOwner textArea = ConditionOwner.getOwner(evt);
    if(select)
      textArea.extendSelection(textArea.getMarkPosition(),textArea.getTextLength());
    else
      textArea.setCaretPosition(textArea.getTextLength());
  }
}
