/*
 * Splits a LaTeX-like string into tokens one at a time, moving a cursor that nextToken advances
 * and hasNext checks against the string length. Backslash commands, cases blocks, bracketed groups
 * and superscript or subscript groups each become one token, with a depth-counting scan for the
 * matching closer. Any other character is a token by itself.
 */
package CVS.chart.latex;

import java.util.NoSuchElementException;

public class LatexTokenizer {
    private int position = 0;
    private String source;

    public LatexTokenizer(String source) {
        this.source = source;
    }

    public boolean hasNext() {
        return position <= source.length() - 1;
    }

    /**
     * Finds startTag from start, then scans forward counting nested openers and closers, returning
     * the index just past the closer that brings depth to zero, or -1. For a lone closing brace, a
     * preceding backslash keeps it from counting. Example: in "{a{b}}" from 0, depth goes 1, 2, 1,
     * 0 and the result is 6.
     */
    private int findClosingDelimiter(String startTag, String source, String endTag, int start) {
        boolean close1 = false;
        if (endTag.equalsIgnoreCase("}")) close1 = true;
        int position = source.indexOf(startTag, start);
        if (position < 0) return -1;
        int depth = 1;
        int startTagLen = startTag.length();
        int endTagLen = endTag.length();
        String openTag = "";
        String closeTag = "";
        for (int i = position + 1; i <= source.length() - endTagLen; i++) {
            if ((i + startTagLen <= source.length() - endTagLen)) {
                openTag = source.substring(i, i + startTagLen);
            } else openTag = "";
            closeTag = source.substring(i, i + endTagLen);
            char prev = source.charAt(i - 1);
            if (!openTag.equals("") && openTag.equals(startTag)) depth++;
            if (closeTag.equals(endTag)) {
                if (endTagLen > 1) depth--;
                else if (!close1) depth--;
                else if (prev != '\\') depth--;
            }
            if (depth == 0) {
                return i + endTagLen;
            }
        }
        return -1;
    }

    public String nextToken() {
        if (position > source.length() - 1) throw new NoSuchElementException();
        int start = position;
        char c = source.charAt(start);
        if (c == '\\') {
            position++;
            // The cases test looks just past the backslash, and the whole block through the
            // matching \end{cases} becomes one token.
            if (source.length() >= "\\begin{cases}".length() && source.startsWith("begin{cases}", position)) {
                position = findClosingDelimiter("\\begin{cases}", source, "\\end{cases}", start);
            } else if (source.charAt(start + 1) == '^') {
                position += 2;
            } else if (source.charAt(position) == '}') {
                position++;
            } else {
                // Otherwise the command name runs to a brace or a space; a trailing space is
                // included in the token, while a brace is left for the next call. Example: "\alpha
                // b" yields "\alpha ".
                for (int i = position; i < source.length(); i++) {
                    if (source.charAt(position) != '{' && source.charAt(position) != ' ') {
                        position++;
                    }
                    if (position == (source.length())) {
                        position = start + 1;
                        return source.substring(start, (position));
                    }
                    if (source.charAt(position) == '{') {
                        return source.substring(start, (position));
                    } else if (source.charAt(position) == ' ') {
                        position++;
                        return source.substring(start, (position));
                    }
                }
                return source.substring(start, (position));
            }
            return source.substring(start, (position));
        } else if (c == '{') {
            position = findClosingDelimiter("{", source, "}", start);
            return source.substring(start, (position));
        } else if (c == '(') {
            position = findClosingDelimiter("(", source, ")", start);
            return source.substring(start, (position));
        } else if (c == '[') {
            position = findClosingDelimiter("[", source, "]", start);
            return source.substring(start, (position));
        } else if (c == '=') {
            position++;
            char next = source.charAt(position);
            if (next == ' ') position++;
            if (next == '?') position += 2;
            return source.substring(start, (position));
        } else if (c == '^' && source.charAt(start + 1) == '{') {
            position = findClosingDelimiter("{", source, "}", start);
            return source.substring(start, (position));
        } else if (c == '_' && source.charAt(start + 1) == '{') {
            position = findClosingDelimiter("{", source, "}", start);
            return source.substring(start, (position));
        }
        position++;
            return source.substring(start, (position));

    }
}
