/*
 * Mirror of the end-of-line action for the start of the text. With "InputHandler.homeEnd" TRUE,
 * repeated presses cycle from the caret line's start offset to the first visible line's start,
 * then to offset 0. Otherwise the caret goes only to the line start, and at offset 0 it just
 * beeps. When select is true, the selection is extended from the mark instead of the caret being
 * moved.
 */
package CVS.editor.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VisibleLineStartAction
  implements ActionListener
{
  private boolean select;

  public VisibleLineStartAction(boolean select)
  {
    this.select = select;
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    ConditionOwner textArea = ConditionOwner.getOwner(evt);

    int caret = textArea.getCaretPosition();

    int firstVisibleLine = textArea.getFirstVisibleLine();
    int firstOfLine = textArea
      .getLineStartOffset(textArea.getCaretLine());
    int firstVisible = textArea
      .getLineStartOffset(firstVisibleLine == 0 ? 0
      : firstVisibleLine
      + textArea.getVisibleMargin());
    int firstDocument = 0;

    if(caret == firstDocument)
    {
      textArea.getToolkit().beep();
      return;
    }
    else if(!Boolean.TRUE.equals(textArea.getClientProperty(
      "InputHandler.homeEnd")))
    {
      caret = firstOfLine;
    }
    else
    {
      // Repeated presses cycle: line start, first visible line, document start
      if(caret == firstVisible)
        caret = firstDocument;
      else if(caret == firstOfLine)
        caret = firstVisible;
      else
        caret = firstOfLine;
    }

    if(select)
      textArea.extendSelection(textArea.getMarkPosition(),caret);
    else
      textArea.setCaretPosition(caret);
  }
}
