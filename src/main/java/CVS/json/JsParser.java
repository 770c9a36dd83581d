/*
 * Turns JSON object text into JsNode trees by scanning for delimiters outside quoted strings
 * rather than by tokenizing. parse walks the key/value pairs of an object, storing each scalar
 * value as a string and recursing into every object found inside an array value. indexOfUnquoted
 * finds a delimiter outside double-quoted strings, indexOfClosure builds on it to find the bracket
 * matching an opening one, and trimValue cuts whitespace and enclosing quotes off keys and values.
 * Failures are reported through ErrorReporter instead of being thrown, and whatever was parsed
 * before a failure is kept.
 */
package CVS.json;

import CVS.util.ErrorReporter;

/**
 * This class handles parsing of JSON text into JSON nodes.
 */
public class JsParser {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference before construction is visible.
     */
    private static volatile JsParser instance = null;

    public static JsParser getInstance() {
        if(instance == null) {
            synchronized(JsParser.class) {
                if(instance == null) {
                    instance = new JsParser();
                }
            }
        }
        return instance;
    }

    /**
     * Private constructor.
     *
     */
    private JsParser() {
        super();
    }

    /**
     * Returns the text between pos1 inclusive and pos2 exclusive, with out-of-range bounds
     * clamped, surrounding whitespace removed and then one pair of enclosing double quotes
     * stripped; for the whole of   "abc"   the result is abc, while an all-whitespace range gives
     * an empty string.
     */
    private String trimValue(String text, int pos1, int pos2) {

        if(pos1 < 0) {
            pos1 = 0;
        }

        if(pos2 > text.length()) {
            pos2 = text.length();
        }

        while(pos1 < pos2 && Character.isWhitespace(text.charAt(pos1))) {
            pos1++;
        }

        while(pos1 < pos2 && Character.isWhitespace(text.charAt(pos2-1))) {
            pos2--;
        }

        // Did we reach the end of the text?
        if(pos1 >= pos2) {
            return "";
        }

        if(text.charAt(pos1) == '"' && text.charAt(pos2-1) == '"') {
            pos1++;
            pos2--;
        }
        return text.substring(pos1, pos2);
    }

    /**
     * Returns the index of the rightTerm that closes the opening character at offset, counting
     * nested pairs found outside quotes, or -1 when there is none; for {a{b}c} at offset 0 the
     * brace at 2 makes leftFound 1, the brace at 4 makes rightFound 1, which does not exceed it,
     * and the brace at 6 makes it 2, so 6 is returned.
     */
    private int indexOfClosure(String text, char rightTerm, int offset) {

        int retval = -1;

        try {

            char leftTerm = text.charAt(offset);

            int leftFound = 0;
            int rightFound = 0;

            int pos = offset + 1;

            int nextLeft = -1;
            int nextRight = -1;

            while(pos < text.length()) {

                if(nextLeft < pos) {
                    nextLeft = this.indexOfUnquoted(text, leftTerm, pos);
                }

                if(nextRight < pos) {
                    nextRight = this.indexOfUnquoted(text, rightTerm, pos);
                }

                if(nextLeft < 0 || nextRight < 0) {

                    if(nextLeft < 0 && nextRight >= 0) {

                        // Left closure has no more entrys.
                        // Check whether or not this right closure is the outer one.
                        rightFound++;
                        if(rightFound > leftFound) {

                            // The closure text is complete.
                            retval = nextRight;
                            break;
                        }
                        pos = nextRight + 1;
                        continue;
                    }
                    break;
                }

                if(nextLeft < nextRight) {
                    // Left closure in between closure.
                    // Skip it and look for another one. 
                    leftFound++;
                    pos = nextLeft + 1;
                } else {
                    // Right closure comes in between closure.
                    rightFound++;
                    pos = nextRight+1;
                    if(rightFound > leftFound) {

                        // The closure text is complete.
                        retval = nextRight;
                        break;
                    }
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, JsParser.class, "JS Parser - index of closure");
            retval = -1;
        }
        return retval;
    }

    /**
     * Quote state is counted from pos onward, so pos is expected to lie outside any string; a
     * quote preceded by a backslash leaves the state unchanged.
     */
    private int indexOfUnquoted(String text, char c, int pos) {

        try {
            boolean isQuoted = false;

            while(pos < text.length()) {
                char c2 = text.charAt(pos);

                if(c2 == '"') {
                    if(pos > 0 && text.charAt(pos-1) == '\\') {
                        // An escaped quote does not change the quoted status.
                        pos++;
                        continue;
                    }

                    // Flip quoted status.
                    isQuoted = !isQuoted;
                }

                if(!isQuoted && c2 == c) {
                    return pos;
                }
                pos++;
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, JsParser.class, "JS Parser - index of");
        }
        return -1;
    }

    /**
     * Parse the given text into a node.
     *
     * @param text  The text to parse. 
     */
    public JsNode parse(String text) {

        JsNode node = new JsNode();
        try {
            text = text.trim();

            char leading = text.charAt(0);
            char trailing = text.charAt(text.length()-1);

            if(leading == '{' && trailing == '}') {

                int pos = 1;
                int pos2;
                int end = text.length()-1;

                String key;
                JsNode subNode;
                int open;
                int close;

                // For {"a": "1", "b":2} the colon at 4 gives key a and the value from 6 to the
                // comma at 9 trims to 1; the next pass starts at 10, finds the colon at 14 and,
                // with no comma left, takes the value up to end, giving b = 2.
                while(pos < end) {

                    // Find the top key.
                    pos2 = this.indexOfUnquoted(text, ':', pos);
                    if(pos2 < 0) {
                        break;
                    }

                    // Check the key name.
                    key =  this.trimValue(text, pos, pos2);

                    pos = pos2 +1;

                    while(pos < end && Character.isWhitespace(text.charAt(pos))) {
                        pos++;
                    }

                    leading = text.charAt(pos);
                    if(leading == '[') {

                        node.getOrCreateArray(key);

                        int arrayEnd = this.indexOfClosure(text, ']', pos);

                        if(arrayEnd < 0) {
                            // No end-bracket found, meaning it is missing.
                            arrayEnd = text.length(); 
                        }

                        pos++;
                        while(Character.isWhitespace(text.charAt(pos))) {
                            pos++;
                        }

                        int last = arrayEnd -1;
                        while(Character.isWhitespace(text.charAt(last))) {
                            last--;
                        }

                        // Parse all array elements.
                        JsArray array = node.findArray(key);

                        // Each element is located as an unquoted opening brace and its matching
                        // closing brace and parsed recursively on its own substring; text between
                        // elements is passed over, and empty elements come back null and are not
                        // added.
                        while(pos < last) {

                            // Find the next element.
                            open = this.indexOfUnquoted(text, '{', pos);
                            if(open < 0 || open > last) {
                                break;
                            }
                            close = this.indexOfClosure(text, '}', open);
                            if(close < 0 || close > last) {
                                break;
                            }
                            subNode = this.parse(text.substring(open, close+1));
                            if(subNode != null) {
                                array.addNode(subNode);
                            }
                            pos = close+1;
                        }

                        // The search for the next key continues behind the comma following the array.
                        pos2 = this.indexOfUnquoted(text, ',', arrayEnd + 1);
                        // Without a comma after the array, pos jumps to end and the key loop
                        // stops.
                        pos = (pos2 < 0) ? end : pos2 + 1;
                    } else {
                        pos2 = this.indexOfUnquoted(text, ',', pos);
                        // When no comma follows, the value runs up to the closing brace at end.
                        if(pos2 < 0 || pos2 > end) {
                            pos2 = end;
                        }
                        node.putValue(key, this.trimValue(text, pos, pos2));

                        
                        pos = pos2+1;
                    }
                }
            }
        }catch(Throwable t) {
            ErrorReporter.report(t, JsParser.class, "JS Parser - parse");
        }

        // An object with no entries and no arrays, which includes {}, empty text and text that is
        // not an object, is released and returned as null.
        if(node.isEmpty()) {
            node.release();
            node = null;
        }
        return node;
    }
}
