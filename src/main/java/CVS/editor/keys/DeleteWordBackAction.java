/*
 * Deletes forward from the caret to the end of the current word, passing the document's
 * "noWordSep" property to TextUtilities.getWordEnd to find where the word stops. An existing
 * selection is cleared first. A caret at a line end removes only the following line break, and a
 * caret at the very end of the document just beeps.
 */
package CVS.editor.keys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.BadLocationException;

class DeleteWordBackAction
  implements ActionListener
{
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    ConditionOwner textArea = ConditionOwner.getOwner(evt);
    int caret = textArea.getSelectionStart();
    if(caret != textArea.getSelectionEnd())
    {
      textArea.replaceSelection("");
    }

    int line = textArea.getLineStartOffset(textArea.getCaretLine());
    // Caret column within its line: a line starting at offset 10 with the caret at 14 gives 4.
    int lineStart = caret - line;

    String lineText = textArea.getLineText(textArea
      .getCaretLine());

    if(lineStart == lineText.length())
    {
      if(line + lineStart == textArea.getTextLength())
      {
        textArea.getToolkit().beep();
        return;
      }
      lineStart++;
    }
    else
    {
      lineStart = TextUtilities.getWordEnd(lineText,lineStart,(String)textArea.getTextDocument().getProperty("noWordSep"));
    }

    try
    {
      textArea.getTextDocument().remove(caret,line + lineStart - caret);
    }
    catch(BadLocationException bl)
    {
      bl.printStackTrace();
    }
  }
}
