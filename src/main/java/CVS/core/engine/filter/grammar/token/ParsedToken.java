package CVS.core.engine.filter.grammar.token;

import java.util.regex.Pattern;

/**
 * One token of a filter expression, with its place in the scanned text. toString gives the text
 * as written, getText the text without its brackets, quotes or braces.
 */
public class ParsedToken {

    private static final Pattern PRICE = Pattern.compile("[+-]?\\d+(\\.\\d+)?(['^-]\\d+(\\.\\d+)?)?");
    private static final Pattern CURRENCY = Pattern.compile(
            "[$\u20ac\u00a3\u00a5]\\s*[+-]?[\\d.]+|[+-]?[\\d.]+\\s*[A-Z]{3}");

    private final TokenType type;
    private final String source;
    private final String text;
    private final double number;
    private final int start;
    private final int end;

    /**
     * A token that stands at no place in a text, such as the reference token a matcher compares
     * against.
     */
    public ParsedToken(TokenType type, String text, double number) {
        this.type = type;
        this.source = text;
        this.text = text;
        this.number = number;
        this.start = 0;
        this.end = text.length();
    }

    /**
     * The token of the given kind written at start..end of expression.
     */
    ParsedToken(TokenType type, String expression, int start, int end) {
        this.type = type;
        this.source = expression.substring(start, end);
        this.start = start;
        this.end = end;
        this.text = strip(type, source);
        this.number = type == TokenType.NUMBER ? Double.parseDouble(text) : 0.0;
    }

    /**
     * Drops the opening and, when present, the closing delimiter, so an unfinished token still has
     * its text.
     */
    private static String strip(TokenType type, String s) {
        char close;
        switch (type) {
        case VARIABLE:
            close = ']';
            break;
        case STRING:
            close = s.charAt(0);
            break;
        case BRACED:
            close = '}';
            break;
        default:
            return s;
        }
        int last = s.length() > 1 && s.charAt(s.length() - 1) == close ? s.length() - 1 : s.length();
        String inner = s.substring(1, last);
        return type == TokenType.STRING ? inner : inner.trim();
    }

    public TokenType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /**
     * The number of a number token, the number given to the first constructor for others.
     */
    public double getNumber() {
        return number;
    }

    /**
     * A Long for a whole number, a Double for a decimal, the text for any other token.
     */
    public Object getValue() {
        if (isNumber()) {
            return Long.valueOf((long) number);
        }
        if (isDecimal()) {
            return Double.valueOf(number);
        }
        return text;
    }

    public int getStart() {
        return start;
    }

    public int getOffset() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isSymbol() {
        return type == TokenType.SYMBOL;
    }

    public boolean isOperator() {
        return type == TokenType.SYMBOL;
    }

    public boolean isSetOperator() {
        return isSymbol() && (text.equals("+") || text.equals("-"));
    }

    public boolean isAndOperator() {
        return (isSymbol() && text.equals("&")) || (type == TokenType.WORD && text.equalsIgnoreCase("AND"));
    }

    public boolean isOrOperator() {
        return (isSymbol() && text.equals("|")) || (type == TokenType.WORD && text.equalsIgnoreCase("OR"));
    }

    public boolean isAnd() {
        return isAndOperator();
    }

    public boolean isOr() {
        return isOrOperator();
    }

    public boolean isVariable() {
        return type == TokenType.VARIABLE;
    }

    public boolean isName() {
        return type == TokenType.VARIABLE;
    }

    public boolean isAttribute() {
        return type == TokenType.VARIABLE;
    }

    /** A whole number. */
    public boolean isNumber() {
        return type == TokenType.NUMBER && text.indexOf('.') < 0;
    }

    /** A number with a decimal point. */
    public boolean isDecimal() {
        return type == TokenType.NUMBER && text.indexOf('.') >= 0;
    }

    public boolean isNum() {
        return type == TokenType.NUMBER;
    }

    public boolean isNumberLiteral() {
        return type == TokenType.NUMBER;
    }

    public boolean isString() {
        return type == TokenType.STRING;
    }

    public boolean isQuotedString() {
        return type == TokenType.STRING;
    }

    public boolean isStringLiteral() {
        return type == TokenType.STRING;
    }

    /** A bare word other than AND and OR. */
    public boolean isWord() {
        return type == TokenType.WORD && !isAndOperator() && !isOrOperator();
    }

    public boolean isPlainText() {
        return type == TokenType.TEXT;
    }

    /** A braced amount, such as {$12.50} or {12.50 USD}. */
    public boolean isCurrency() {
        return type == TokenType.BRACED && CURRENCY.matcher(text).matches();
    }

    /** A braced price, such as {101.5} or {98'16}. */
    public boolean isPrice() {
        return type == TokenType.BRACED && PRICE.matcher(text).matches();
    }

    /** A braced list of values, such as {ES,NQ}. */
    public boolean isListLiteral() {
        return type == TokenType.BRACED && !isCurrency() && text.indexOf(',') >= 0;
    }

    /** Any other braced value: a date, a time or both, such as {10:23 pm}. */
    public boolean isDateTime() {
        return type == TokenType.BRACED && !isCurrency() && !isPrice() && !isListLiteral();
    }

    public boolean isDateLiteral() {
        return isDateTime();
    }

    /** The ".." between the two bounds of a range. */
    public boolean isRangeLiteral() {
        return isSymbol() && text.equals("..");
    }

    /**
     * Tokens are equal when their kinds and texts are, wherever they stand.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParsedToken)) {
            return false;
        }
        ParsedToken t = (ParsedToken) o;
        return type == t.type && text.equals(t.text);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + text.hashCode();
    }

    @Override
    public String toString() {
        return source;
    }
}
