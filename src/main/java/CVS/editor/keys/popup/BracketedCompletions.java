/*
 * Offers the manager's filter names as completions and writes the chosen one into the editor text
 * as "[name]". insertSelection places the name over the selection, after the anchor token or after
 * the nearest delimiter before the caret, then asks the editor to refresh its popup. typeCharacter
 * and deleteCharacter apply one keystroke to the editor and return the partial name before the
 * caret, as cut out by extractToken. The bracketed flag decides whether the inserted text carries
 * its own opening bracket.
 */
package CVS.editor.keys.popup;

import CVS.editor.keys.ConditionOwner;
import CVS.G.filter.manager.FilterManager2;
import CVS.core.engine.filter.grammar.token.ParsedToken;

import java.util.Vector;

public class BracketedCompletions extends FilterPopup {


    /**
     * When true the inserted text always starts with "[" and an existing "[" at the insertion
     * point is not stepped over; when false an existing "[" is kept and one is added only where
     * none is found.
     */
    private boolean bracketed = false;
    /**
     * Token the completion follows; when present, insertSelection measures the replacement from it
     * instead of searching for a delimiter.
     */
    private ParsedToken anchor;

    /**
     * Constructor for the BracketedCompletions object
     */
    public BracketedCompletions(ConditionOwner _editor, FilterManager2 _source, String _attribute, ParsedToken _anchor) {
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
        for (Object string : source.getFilterNames()) {

            CompletionItem item = new CompletionItem();
            item.value = string;
            item.header = false;
            items.add(item);
        }

        return items;
    }

    public void setBracketed(boolean tf) {
        bracketed = tf;
    }

    /**
     * Focus goes back to the editor before the popup window is disposed and hidden.
     */
    @Override
    public void close() {
        editor.grabFocus();
        dispose();
        setVisible(false);

    }


    @Override
    public void insertSelection(String text) {
        if (text == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer(editor.getText());

        //replace the selection
        String replaceString = text + "]";

        // Every inserted name ends with "]"; here only bracketed mode adds the "[", and later
        // steps may add it for the other mode.
        if (bracketed) {
            replaceString = "[" + replaceString;
        }
        int startReplace = 0;


        // A non-empty selection is simply replaced; neither the anchor nor the bracket rules below
        // apply.
        if (editor.getSelectedText() != null && editor.getSelectedText().length() > 0) {
            //there is a selection
            startReplace = editor.getSelectionStart();
            buffer.replace(startReplace, editor.getSelectionEnd(), "");

        } else {
            //there is no selection
            startReplace = editor.getCaretPosition();

            if (anchor != null) {
                // If the anchor text no longer occurs in the buffer, replacement starts at the
                // anchor's old start while that is inside the text, else one character before the
                // caret; otherwise it starts right after the anchor.
                if (buffer.indexOf(anchor.toString()) < 0) {
                    if (buffer.length() > anchor.getStart()) {
                        startReplace = anchor.getStart();
                    } else {
                        startReplace = editor.getCaretPosition() - 1;
                    }
                } else {
                    startReplace = anchor.getStart() + anchor.toString().length();
                }
                if (buffer.length() < startReplace) {
                    return;
                }
                // One whitespace after the anchor is kept. Example, not bracketed: anchor "price"
                // at 0, text "price [lo", caret 9: start 5 is a space, so 6; the '[' there is
                // kept, so 7; "lo" is removed and "low" gives "price [low]" with the caret at 11.
                if (startReplace < buffer.length() && Character.isWhitespace(buffer.charAt(startReplace))) {

                    startReplace++;
                    if (startReplace < buffer.length()) {
                        if (buffer.charAt(startReplace) == '[') {
                            if (buffer.length() > startReplace && !bracketed) {
                                startReplace++;
                            }
                        } else if (!bracketed) {
                            // Plain mode with no '[' after the whitespace: the name needs its own
                            // opening bracket.
                            if (!replaceString.startsWith("[")) {
                                replaceString = "[" + replaceString;
                            }
                        }
                    } else if (!bracketed) {
                        if (!replaceString.startsWith("[")) {
                            replaceString = "[" + replaceString;
                        }
                    }
                } else if (startReplace < buffer.length() && buffer.charAt(startReplace) == '[') {
                    if (!bracketed) {
                        startReplace++;
                    }
                }
                // The range from start to caret is deleted next, so a start beyond the caret
                // inserts nothing.
                if (startReplace > editor.getCaretPosition()) {
                    return;
                }
                buffer.replace(startReplace, editor.getCaretPosition(), "");
            } else {
                // Without an anchor, replacement starts at the latest space, '[' or '(' before the
                // caret, or -1 if none.
                int startSelect = editor.getTextRange(0, editor.getCaretPosition()).lastIndexOf(' ');
                int startBra = editor.getTextRange(0, editor.getCaretPosition()).lastIndexOf('[');
                int startPar = editor.getTextRange(0, editor.getCaretPosition()).lastIndexOf('(');
                int greatest = Math.max(Math.max(startSelect, startBra), startPar);
                startReplace = greatest;
                if (editor.getText() == null || editor.getText().length() == 0) {
                    startReplace = 0;
                }

                // Step past the delimiter when bracketed mode has no '[' to replace or plain mode
                // keeps an existing '['. Example: plain "x [ab", caret 5: greatest 2, start 3,
                // "abc" gives "x [abc]"; bracketed "x ab", caret 4: start 2, "[abc]" gives "x
                // [abc]".
                if ((bracketed && startBra < 0) || (!bracketed && startBra >= 0)) {
                    startReplace++;
                }
                if (!bracketed) {
                    if (startBra < 0) {
                        if (!replaceString.startsWith("[")) {
                            replaceString = "[" + replaceString;
                        }
                    }
                }
                // No delimiter and no step leaves -1, raised to the start of the text.
                if (startReplace < 0) {
                    startReplace = 0;
                }
                buffer.replace(startReplace, editor.getCaretPosition(), "");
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

        // Any non-null selection is deleted and the character takes its place; the caret goes just
        // after it.
        if (editor.getSelectedText() != null) {
            //there is a selection
            startReplace = editor.getSelectionStart();
            buffer.delete(startReplace, editor.getSelectionEnd());
        }

        buffer.insert(startReplace, c);

        editor.setText(buffer.toString());
        editor.setCaretPosition(startReplace + 1);
        editor.setModified(true);

        String extractedToken = buffer.toString();

        if (extractedToken.length() > 0) {

            // A trailing character that is not a letter or digit is dropped: typing ']' in "a [pr"
            // gives "a [pr]", extractToken returns "pr]" and the result is "pr".
            extractedToken = extractToken(buffer);
            if (extractedToken.length() > 0) {

                if (!Character.isLetterOrDigit(extractedToken.charAt(extractedToken.length() - 1))) {
                    extractedToken = extractedToken.substring(0, extractedToken.length() - 1);
                }
            } else {
                extractedToken = "";
            }
        }

        return extractedToken;
    }

    @Override
    public String deleteCharacter() {
        StringBuffer buffer = new StringBuffer(editor.getText());
        int caretPosition = editor.getCaretPosition();


        if (caretPosition > 0) {
            // After a deletion the caret stays where the character was removed.
            buffer.deleteCharAt(--caretPosition);
        }

        editor.setText(buffer.toString());
        editor.setCaretPosition(caretPosition);
        editor.setModified(true);

        String extractedToken = buffer.toString();

        if (extractedToken != null && extractedToken.length() > 0) {
            extractedToken = extractToken(buffer);
        }

        if (extractedToken.length() > 0) {
            if (!Character.isLetterOrDigit(extractedToken.charAt(extractedToken.length() - 1))) {
                extractedToken = extractedToken.substring(0, extractedToken.length() - 1);
            }
        }

        return extractedToken;
    }


    /**
     * Cuts out the token ending at the caret. Its start is the later of the last '[' and the last
     * space; if that lies after the last '(', the token is the text after it. Otherwise a '('
     * followed by text gives the text after the '('. With no delimiter the whole text before the
     * caret is returned. Example: "a [pr", caret 5, gives "pr".
     */
    private String extractToken(StringBuffer intext) {
        String text = intext.substring(0, editor.getCaretPosition());

        int lastIndexOfStartBracket = text.lastIndexOf("[");
        int lastIndexOfStopBracket = text.lastIndexOf("]");

        int lastIndexOfSpace = text.lastIndexOf(" ");

        if (lastIndexOfSpace > lastIndexOfStartBracket) {
            lastIndexOfStartBracket = lastIndexOfSpace;
        }

        String aboveCursor = text.substring(0, editor.getCaretPosition());
        String belowCursor = text.substring(editor.getCaretPosition());


        // The ')' is searched only in the text after the caret and its index is shifted into
        // whole-text positions.
        int lastIndexOfStartSbracket = aboveCursor.lastIndexOf("(");
        int firstIndexOfStopSbracket = belowCursor.indexOf(")");

        if (firstIndexOfStopSbracket >= 0) {
            firstIndexOfStopSbracket += aboveCursor.length();
        }

        if (lastIndexOfStartBracket > -1 && lastIndexOfStartBracket > lastIndexOfStartSbracket) {
            //the cursor is within the last element . . do a special search

            if (firstIndexOfStopSbracket > lastIndexOfStartBracket) {
                //, aa) ..there should be a non-whitespace character before the ) - aa
                text = text.substring(lastIndexOfStartBracket + 1, firstIndexOfStopSbracket);
            } else {
                //ignore the end of the expression
                text = text.substring(lastIndexOfStartBracket + 1, text.length());
            }
        } else if (lastIndexOfStartSbracket > -1) {
            if (firstIndexOfStopSbracket > -1 && firstIndexOfStopSbracket - lastIndexOfStartSbracket > 1) {
                //there is a (..) with at least one character between the ( )
                text = text.substring(lastIndexOfStartSbracket + 1, firstIndexOfStopSbracket);
            } else if (firstIndexOfStopSbracket < 0 && text.length() - lastIndexOfStartSbracket > 1) {
                //there isnt a ), but there are characters after the (
                text = text.substring(lastIndexOfStartSbracket + 1, text.length());
            }
        }

        return text;
    }

}
