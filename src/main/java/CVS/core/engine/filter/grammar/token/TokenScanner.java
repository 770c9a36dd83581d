package CVS.core.engine.filter.grammar.token;

import CVS.G.f.c.expression.Operator;

/**
 * Reads the tokens of a filter expression from left to right. An unfinished attribute, quote or
 * brace runs to the end of the text, so text that is still being typed scans as well.
 */
public class TokenScanner {

    /** Longest first, so that "=**" is not read as "=*" and a stray "*". */
    private static final String[] SYMBOLS = {
        "=**", "=*", "!=", "<=", ">=", "..", "=", "<", ">", "(", ")", "+", "-", "&", "|", ","
    };

    private final String text;
    private int pos;
    private ParsedToken last;

    public TokenScanner(String text) {
        this.text = text;
        this.pos = 0;
        this.last = null;
    }

    /**
     * The next token, or null at the end of the text.
     */
    public ParsedToken next() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (pos >= text.length()) {
            return null;
        }
        int start = pos;
        char c = text.charAt(pos);
        TokenType type;
        String symbol;
        if (c == '[') {
            pos = closing(']');
            type = TokenType.VARIABLE;
        } else if (c == '\'' || c == '"') {
            pos = closing(c);
            type = TokenType.STRING;
        } else if (c == '{') {
            pos = closing('}');
            type = TokenType.BRACED;
        } else if (startsNumber()) {
            pos = numberEnd();
            type = TokenType.NUMBER;
        } else if (Character.isLetter(c) || c == '_') {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            type = TokenType.WORD;
        } else if ((symbol = symbolAt(pos)) != null) {
            pos += symbol.length();
            type = TokenType.SYMBOL;
        } else {
            pos = textEnd();
            type = TokenType.TEXT;
        }
        last = new ParsedToken(type, text, start, pos);
        return last;
    }

    /**
     * The token that covers index, or null when index falls on blanks or past the end.
     */
    public ParsedToken tokenAt(int index) {
        TokenScanner scanner = new TokenScanner(text);
        for (ParsedToken t = scanner.next(); t != null && t.getStart() <= index; t = scanner.next()) {
            if (index < t.getEnd()) {
                return t;
            }
        }
        return null;
    }

    /** The index after the closing character, or the end of the text when it is missing. */
    private int closing(char close) {
        int i = text.indexOf(close, pos + 1);
        return i < 0 ? text.length() : i + 1;
    }

    private boolean digitAt(int i) {
        return i < text.length() && Character.isDigit(text.charAt(i));
    }

    /**
     * A sign starts a number only right after a comparison, ".." or ",", where no set sign can
     * stand.
     */
    private boolean startsNumber() {
        char c = text.charAt(pos);
        if (Character.isDigit(c)) {
            return true;
        }
        if (c == '.') {
            return digitAt(pos + 1);
        }
        if (c != '-' && c != '+') {
            return false;
        }
        if (!(digitAt(pos + 1) || (pos + 2 < text.length() && text.charAt(pos + 1) == '.' && digitAt(pos + 2)))) {
            return false;
        }
        if (last == null || !last.isSymbol()) {
            return false;
        }
        String prev = last.getText();
        Operator op = Operator.fromSymbol(prev);
        return (op != null && op.isComparison()) || prev.equals("..") || prev.equals(",");
    }

    private int numberEnd() {
        int i = pos;
        if (text.charAt(i) == '-' || text.charAt(i) == '+') {
            i++;
        }
        while (digitAt(i)) {
            i++;
        }
        if (i < text.length() && text.charAt(i) == '.' && digitAt(i + 1)) {
            i++;
            while (digitAt(i)) {
                i++;
            }
        }
        return i;
    }

    private String symbolAt(int i) {
        for (String s : SYMBOLS) {
            if (text.startsWith(s, i)) {
                return s;
            }
        }
        return null;
    }

    /** A run of characters that start no other token; at least one. */
    private int textEnd() {
        int i = pos + 1;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || Character.isLetterOrDigit(c) || c == '_' || "['\"{".indexOf(c) >= 0
                    || symbolAt(i) != null) {
                break;
            }
            i++;
        }
        return i;
    }
}
