/*
 * Completion popup offering the boolean operators. Choosing an entry replaces the partly typed
 * word before the caret with the operator text, using wordStart to decide where that word begins.
 * typeCharacter and deleteCharacter edit the editor text directly and return the word before the
 * caret, which PopupList uses to find matching entries.
 */
package CVS.editor.keys.popup;

import CVS.editor.keys.ConditionOwner;
import CVS.G.f.c.expression.Operator;
import CVS.G.filter.manager.FilterManager2;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

public class WordFilterPopup extends FilterPopup
{
  /**
   * Token the completion anchors on; may be null, in which case text is inserted at the caret.
   */
  private ParsedToken wordStart;  

	public WordFilterPopup(ConditionOwner editor, FilterManager2 source, String title, ParsedToken wordStart)
  {
    super(editor, source, title);
    this.wordStart = wordStart;
  }

	@Override
	public Vector createItems()
{
  Vector result = new Vector();

  for(Operator o : (Vector<Operator>) Operator.getBooleanOperators())
  { CompletionItem item = new CompletionItem();
            item.value = o;
            item.header = false;

    result.addElement(item);
  }
  return result;
}
  
  @Override
  public void insertSelection(String selection) 
  {
    if(selection != null)
    {
      StringBuffer sb = new StringBuffer(editor.getFullText());
      String name = selection.toString();
      int caret = 0;
      // A non-empty selection is replaced, and wordStart is not used in that case.
      if (editor.getSelectedText() != null && editor.getSelectedText().length() > 0)
      {
        //If text is selected, it will be deleted by typing.
        caret = editor.getSelectionStart();
        sb.replace(caret, editor.getSelectionEnd(), "");
      }
      else
      {
        //If no text is selected, insert text at caret.
        caret = editor.getCaretPosition();
        if(wordStart != null)
        {
          // The text from the token's offset to the caret, e.g. "1 AN" for text "x = 1 AN", token
          // "1" at 4, and caret 8.
          String word = sb.substring(wordStart.getOffset(),
            editor.getCaretPosition());

          //Continue right after the token, skipping one blank.
          if(word.startsWith(wordStart.toString()))
          {
            caret = wordStart.getOffset() + wordStart.toString().length();

            if(caret < sb.length() &&
                Character.isWhitespace(sb.charAt(caret)))
            {
                caret++;
            }
          }
          else
          {
            //Insert text at the beginning of the word.
            int start = word.lastIndexOf(' ') + 1;
            if(start < 0)
              start = word.length();
            caret = wordStart.getOffset() + start;
          }
          // Uses the editor's caret, which is unchanged until now, as the end of the removed
          // range.
          sb.replace(caret, editor.getCaretPosition(), "");
        }
      }

			//Insert text at caret position.
      sb.insert(caret, name);
      editor.setFullText(sb.toString());
      editor.setCaretPosition(caret + name.length());
      editor.hideCompletions();    
    }
  }
  
  @Override
  public String typeCharacter(char ch)
  {
		//Remove selection and add new character.
		StringBuffer sb = new StringBuffer(editor.getFullText());
		int caret = editor.getCaretPosition();
		// The selected range is removed and the character goes where it began.
		if (editor.getSelectedText() != null)
		{
			int start = editor.getSelectionStart();
			sb.delete(start, editor.getSelectionEnd()); 
			caret = start;
		}
		
		sb.insert(caret, ch);
		editor.setFullText(sb.toString());
		editor.setCaretPosition(caret + 1);
		editor.setEditing(true);
				
		// A trailing ")" is dropped so a word such as "b)" still matches the entry "b".
		String match = currentWord(sb);
		if (match.endsWith(")"))
		  match = match.substring(0, match.length() - 1);
		return match;
  } 
 
 	@Override
 	public String deleteCharacter()
 	{
		//Remove character before caret.
		StringBuffer sb = new StringBuffer(editor.getFullText());
		int caret = editor.getCaretPosition();
				
		// The caret is then put where the character was removed.
		if (caret > 0)
			sb.deleteCharAt(--caret);
		editor.setFullText(sb.toString());
		editor.setCaretPosition(caret);
		editor.setEditing(true);	

		String match = currentWord(sb);
		if (match.endsWith(")"))
		  match = match.substring(0, match.length() - 1);
		return match;
 	}
	
	private String currentWord(StringBuffer sb)
	{
		String match = sb.substring(0, editor.getCaretPosition());
		if (match != null && match.length() > 0)
		{
	  	int start = match.lastIndexOf(' ');
	  	if (start >= 0)
	  	{
	  		match = match.substring(start + 1).trim();
	  	}
	  	else
	  	{
	  		match = "";
	  	}
	  }
		return match;
  }
  
}
