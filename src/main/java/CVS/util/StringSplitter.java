/*
 * Splits text into tokens at one delimiter character, space by default, moving a cursor past each
 * delimiter found; a cursor of -1 means no tokens remain, whether the text was null, the last
 * token was read, or release ran.
 */
package CVS.util;

import CVS.LifecycleObject;

public class StringSplitter extends LifecycleObject {

    private int position;
    private String string;
    private char delimiter;

    public StringSplitter(String text) {
        this(text, ' ');
    }

    public StringSplitter(String text, char delimiter) {
        this.string = text;
        this.delimiter = delimiter;
        position = text == null ? -1 : 0;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        string = null;
        position = -1;
        super.release();
    }

    public boolean hasMore() {
        return position >= 0;
    }

    public String nextToken() {
        if (position < 0) {
            return null;
        }
        final String result;
        final String s = string;
        int newPosition = s.indexOf(delimiter, position);
        if (newPosition < 0) {
            result = s.substring(position);
            position = -1;
        } else {
            result = s.substring(position, newPosition);
            // A trailing delimiter leaves position at the string's length, so one last empty token
            // follows; adjacent delimiters also yield empty tokens.
            position = newPosition + 1;
        }
        return result;
    }

    public int countTokens() {
        int result = 0;
        if (string == null) {
            return result;
        }
        final String s = string;
        // Counts tokens in the whole string, not those still unread: "a,,b" has two commas and so
        // gives 3, as nextToken returns from the start.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == delimiter) {
                result++;
            }
        }
        return result + 1;
    }

}
