package CVS.editor.keys.popup;

import CVS.editor.keys.ConditionOwner;
import CVS.G.filter.manager.FilterManager2;
import CVS.G.f.c.expression.Operator;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Collection;
import java.util.Vector;

/**
 * Popup listing the operators allowed for the value type looked up by title.
 */
public class AttributeCompletions extends FilterPopup {

    private ParsedToken anchor;

    /**
     * Constructor for the AttributeCompletions object
     */
    public AttributeCompletions(ConditionOwner _editor, FilterManager2 _manager,
                                String attribute, ParsedToken _anchor) {
        super(_editor, _manager, attribute);
        anchor = _anchor;
    }


    /**
     * Creates the items shown in the popup list
     */
    @Override
    public Vector createItems() {
        Vector items = new Vector();
        Collection<Operator> operators = (Collection<Operator>) source.getFilterType(title).getOperators();

        // create the rest of the items to be displayed in the popup list control
        for (Operator operator : operators) {
            CompletionItem item = new CompletionItem();
            item.value = operator;
            item.header = false;
            items.add(item);
        }
        return items;
    }

    @Override
    public void insertSelection(String text) {
        if (text == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer(editor.getText());

        //replace the selection
        String replaceString = text.toString();


        int caretPosition = editor.getCaretPosition();
        StringBuffer oldBuffer = new StringBuffer(buffer.substring(0, caretPosition));

        int offset = 0;
        int startReplace;

        // With a selection, the chosen operator replaces exactly the selected text.
        if (editor.getSelectedText() != null && editor.getSelectedText().length() > 0) {
            //there is a selection
            int selectionStart = editor.getSelectionStart();
            int selectionEnd = editor.getSelectionEnd();
            buffer.replace(selectionStart, selectionEnd, "");
            startReplace = selectionStart;

            offset = caretPosition - (selectionEnd - selectionStart + 1) + replaceString.length() - 1;
            oldBuffer.replace(selectionStart, selectionEnd, "");
        } else {
            //there is no selection
            startReplace = editor.getCaretPosition();

            if (anchor != null) {
                // With no selection but an anchor, everything from just after the anchor token up
                // to the caret is replaced. Example: text "age gr", anchor "age" at 0, caret 6:
                // start 3, skip the space to 4, and "gr" is replaced by the operator.
                startReplace = anchor.getStart() + anchor.toString().length();
                // An anchor reaching past the end of the text leaves nothing to replace; the
                // charAt below is only read while in range.
                if (startReplace > buffer.length()) {
                    return;
                }
                // One whitespace separator after the anchor is kept.
                if (startReplace < buffer.length() && Character.isWhitespace(buffer.charAt(startReplace))) {
                    startReplace++;
                }
                buffer.replace(startReplace, editor.getCaretPosition(), "");
            }
        }
        buffer.insert(startReplace, replaceString);
        editor.setText(buffer.toString());
        // The caret ends just after the inserted operator.
        editor.setCaretPosition(startReplace + replaceString.length());
        editor.refreshPopup();
        // must refresh the popup
    }

    /**
     * Inserts c at the caret, replacing any selection, and returns the word before the caret as
     * the popup filter text.
     */
    @Override
    public String typeCharacter(char c) {
        StringBuffer buffer = new StringBuffer(editor.getText());

        int caretPosition = editor.getCaretPosition();

        int startReplace = caretPosition;

        if (editor.getSelectedText() != null) {
            //there is a selection
            startReplace = editor.getSelectionStart();
            buffer.delete(startReplace, editor.getSelectionEnd());
        }
        buffer.insert(startReplace, c);

        editor.setText(buffer.toString());
        editor.setCaretPosition(startReplace + 1);
        editor.setModified(true);
        StringBuffer modifiedBuff = new StringBuffer(buffer.substring(0, editor.getCaretPosition()));

        return extractToken(modifiedBuff);
    }

    @Override
    public String deleteCharacter() {
        StringBuffer buffer = new StringBuffer(editor.getText());
        int caretPosition = editor.getCaretPosition();
        if (buffer.length() > 0 && caretPosition > 0) {
            // Deletes the character before the caret; the caret is then placed where it was
            // removed.
            buffer.deleteCharAt(--caretPosition);
        }
        editor.setText(buffer.toString());
        editor.setCaretPosition(caretPosition);
        editor.setModified(true);

        return extractToken(buffer);
    }

    /**
     * Returns the word being typed before the caret. It starts just after the last space or ']' if
     * that follows the last '(', and a later ')' ends it; otherwise it starts just after the last
     * '('. Examples: "a (b c" gives "c", "f(ab" gives "ab"; with no delimiter the whole text
     * before the caret is returned.
     */
    private String extractToken(StringBuffer intext) {
        String text = intext.substring(0, editor.getCaretPosition());

        if (text != null && text.length() > 0) {
            int lastIndexOfStartBracket = text.lastIndexOf("(");
            int lastIndexOfClose = text.lastIndexOf(")");
            int lastIndexOfSpace = text.lastIndexOf(" ");
            int lastIndexOfSpace2 = text.lastIndexOf("]");

            int lastIndexOfSeam = Math.max(lastIndexOfSpace, lastIndexOfSpace2);

            if (lastIndexOfSeam > -1 && lastIndexOfSeam > lastIndexOfStartBracket) {
                //the cursor is within the last element . . do a special search

                if (lastIndexOfClose > lastIndexOfSeam) {
                    //, aa) ..there should be a non-whitespace character before the ) - aa
                    text = text.substring(lastIndexOfSeam + 1, lastIndexOfClose);
                } else {
                    //ignore the end of the expression
                    text = text.substring(lastIndexOfSeam + 1, text.length());
                }
            } else if (lastIndexOfStartBracket > -1) {
                if (lastIndexOfClose > -1 && lastIndexOfClose - lastIndexOfStartBracket > 1) {
                    //there is a (..) with at least one character between the ( )
                    text = text.substring(lastIndexOfStartBracket + 1, lastIndexOfClose);
                } else if (lastIndexOfClose < 0 && text.length() - lastIndexOfStartBracket > 1) {
                    //there isnt a ), but there are characters after the (
                    text = text.substring(lastIndexOfStartBracket + 1, text.length());
                }
            }
        } else {
            text = "";
        }
        return text;
    }
}
