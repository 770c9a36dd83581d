/*
 * Moves the caret, or extends the selection from the mark when select is true, toward the end of
 * the text. With the "InputHandler.homeEnd" client property TRUE, repeated presses cycle through
 * three targets: one before the caret line's end offset, the same point on the last visible line,
 * then the document end. Otherwise it always goes to the line target, and at the document end it
 * only beeps.
 */
package CVS.editor.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VisibleLineEndAction
  implements ActionListener
{
  private boolean select;

  public VisibleLineEndAction(boolean select)
  {
    this.select = select;
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    ConditionOwner textArea = ConditionOwner.getOwner(evt);

    int caret = textArea.getCaretPosition();

    int lastOfLine = textArea.getLineEndOffset(textArea
      .getCaretLine()) - 1;
    
    int lastVisibleLine = textArea.getFirstVisibleLine()
      + textArea.getVisibleLineCount();
    if(lastVisibleLine >= textArea.getLineCount())
    {
      lastVisibleLine = Math.min(textArea.getLineCount() - 1,
        lastVisibleLine);
    }
    else
      lastVisibleLine -= (textArea.getVisibleMargin() + 1);

    int lastVisible = textArea.getLineEndOffset(lastVisibleLine) - 1;
    int lastDocument = textArea.getTextLength();
    if(caret == lastDocument)
    {
      textArea.getToolkit().beep();
      return;
    }
    else if(!Boolean.TRUE.equals(textArea.getClientProperty(
      "InputHandler.homeEnd")))
    {
      caret = lastOfLine;
    }
    else
    {
      // Repeated presses cycle: line end, last visible line, document end
      if(caret == lastVisible)
        caret = lastDocument;
      else if(caret == lastOfLine)
        caret = lastVisible;
      else
        caret = lastOfLine;
    }

    if(select)
      textArea.extendSelection(textArea.getMarkPosition(),caret);
    else
      textArea.setCaretPosition(caret);
  }
}
