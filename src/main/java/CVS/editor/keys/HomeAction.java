/*
 * Moves the caret to offset 0, the document start. When built with select true, it instead extends
 * the selection from the mark to there.
 */
package CVS.editor.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HomeAction
  implements ActionListener
{
  private boolean select;

  public HomeAction(boolean select)
  {
    this.select = select;
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    ConditionOwner textArea = ConditionOwner.getOwner(evt);
    if(select)
      textArea.extendSelection(textArea.getMarkPosition(),0);
    else
      textArea.setCaretPosition(0);
  }
}
