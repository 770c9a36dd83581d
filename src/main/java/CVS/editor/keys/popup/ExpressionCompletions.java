/*
 * Offers the distinct values the manager holds for the popup's attribute, formatted for that
 * attribute's value type, and writes a chosen value into the editor text. insertSelection wraps
 * string values in single quotes and set values in braces, places them over the selection, after
 * the anchor token or at the caret, and refreshes the popup. typeCharacter and deleteCharacter
 * apply one keystroke to the editor and return the partial value before the caret as found by
 * extractToken.
 */
package CVS.editor.keys.popup;

import CVS.editor.keys.ConditionOwner;
import CVS.G.filter.manager.FilterManager2;
import CVS.util.filter.manager.expression.ValueType;
import CVS.core.engine.filter.grammar.token.ParsedToken;
import CVS.pricing.ValueConverter;

import java.util.Vector;

public class ExpressionCompletions extends FilterPopup {

    /**
     * Token after which the chosen value replaces what was typed; when null the value goes in at
     * the caret.
     */
    private ParsedToken anchor = null;

    /**
     * Constructor for the ExpressionCompletions object
     */
    public ExpressionCompletions(ConditionOwner _editor, FilterManager2 _source, String _attribute, ParsedToken _anchor) {
        super(_editor, _source, _attribute);
        anchor = _anchor;
    }


    /**
     * Creates the items shown in the popup list
     */
    @Override
    public Vector createItems() {
        Vector items = new Vector();


        // create the rest of the items to be displayed in the popup list control
        for (Object value : source.getDistinctValues(title)) {
            CompletionItem item = new CompletionItem();

            // Each value is listed in its formatted text form, not as the raw object.
            item.value = ValueConverter.formatValue(value, source.getFilterType(title));
            item.header = false;
            items.add(item);
        }
        return items;
    }

    @Override
    public void insertSelection(String text) {
        ValueType type = source.getFilterType(title);

        if (text == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer(editor.getText());

        //replace the selection
        String replaceString = text.toString();

        // A string value abc goes in as 'abc' and a set value as {abc}; other types go in
        // unchanged.
        if (type == ValueType.STRING) {
            replaceString = "'" + text.toString() + "'";
        } else if (ValueType.isSet(type)) {
            replaceString = "{" + text.toString() + "}";
        }
        int startReplace;

        if (editor.getSelectedText() != null && editor.getSelectedText().length() > 0) {
            //there is a selection
            startReplace = editor.getSelectionStart();
            buffer.replace(startReplace, editor.getSelectionEnd(), "");

        } else {
            //there is no selection
            startReplace = editor.getCaretPosition();

            String curString = buffer.toString();


            // When the whole text ends with "..", the value is inserted at the caret and nothing
            // typed is removed.
            if (curString.endsWith("..")) {
                // keep the caret position
                startReplace = editor.getCaretPosition();
            } else {
                //finding existing ' ' to determine if they are going to type one or not
                String currentText = buffer.substring(0, editor.getCaretPosition());

                // A quote closing a quoted value stops the insertion. Example: "name = 'abc'" with
                // the caret at the end: before the last quote, the previous quote is at 7 and the
                // last operator or space at 6, so 7 > 6 and nothing is inserted.
                if (currentText.toString().endsWith("'")) {
                    String newCurrent = currentText.substring(0, currentText.length() - 1);
                    int firstQuote = newCurrent.lastIndexOf('\'');
                    int operPos = -1;
                    for (int i = newCurrent.length() - 1; i >= 0; i--) {
                        char c = newCurrent.charAt(i);
                        if (c == '=' || c == '>' || c == '<' || c == '*' || c == ' ') {
                            operPos = i;
                            break;
                        }
                    }

                    if (firstQuote > operPos) {
                        return;
                    }
                }
                // Replaces the text from just after the anchor to the caret, keeping one
                // whitespace or '.' after the anchor. Example: anchor "=" at 6 in "price = 12",
                // caret 10: start 7, then 8 past the space, and 125 for a type neither string nor
                // set gives "price = 125".
                if (anchor != null) {
                    startReplace = anchor.getStart() + anchor.toString().length();
                    if (startReplace > buffer.length()) {
                        return;
                    }
                    if (startReplace < editor.getCaretPosition() && Character.isWhitespace(buffer.charAt(startReplace))) {
                        startReplace++;
                    } else  if (startReplace < editor.getCaretPosition() && buffer.charAt(startReplace) == '.') {
                        startReplace++;
                    }
                    buffer.replace(startReplace, editor.getCaretPosition(), "");
                }
            }

        }


        buffer.insert(startReplace, replaceString);

        editor.setText(buffer.toString());

        editor.setCaretPosition(startReplace + replaceString.length());

        editor.refreshPopup();    // must refresh the popup
    }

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

        // A ')' at the end of the partial value is not part of it.
        String result = extractToken(buffer);

        if (result.endsWith(")")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    public String deleteCharacter() {
        StringBuffer buffer = new StringBuffer(editor.getText());
        int caretPosition = editor.getCaretPosition();
        if (caretPosition > 0) {
            buffer.deleteCharAt(--caretPosition);
        }
        editor.setText(buffer.toString());
        // After a deletion the caret stays where the character was removed.
        editor.setCaretPosition(caretPosition);
        editor.setModified(true);

        String result = extractToken(buffer);

        if (result.endsWith(")")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * The start is the later of the last quote and last space before the caret; with neither the
     * result is empty. If the text ends in that quote or space, it scans back for an earlier
     * quote, '{' or '.' and returns what lies between, so "name = 'abc'" gives "abc"; otherwise it
     * returns the trimmed text after the start, so "name = 'ab" gives "ab".
     */
    private String extractToken(StringBuffer intext) {
        String text = intext.substring(0, editor.getCaretPosition());
        int endPos = -1;

        int firstQuotePos = text.lastIndexOf('\'');

        int firstBraPos = -1;
        int firstSpace = text.lastIndexOf(' ');

        int greatest = Math.max(Math.max(firstQuotePos, firstBraPos), firstSpace);
        if (greatest >= 0) {
            if (greatest == text.length() - 1) {
                endPos = text.length();
                //.. - back the process until you find a ' { .
                //check the length of the string
                if (text.length() >= 2) {
                    for (int i = text.length() - 2; i >= 0; i--) {
                        char c = text.charAt(i);
                        if (c != '\'' && c != '{' && c != '.') {
                            // A space met first ends the scan and leaves the range after the final
                            // character, which yields an empty string.
                            if (c == ' ') {
                                break;
                            }
                            continue;
                        }

                        endPos = greatest;
                        greatest = i;
                        break;
                    }
                }

                text = text.substring(greatest + 1, endPos);
                text = text.trim();
                return text;
            } else {
                text = text.substring(greatest + 1);
                text = text.trim();
                return text;
            }
        }
        return "";
    }
}
