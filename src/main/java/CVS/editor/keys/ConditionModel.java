package CVS.editor.keys;

import CVS.core.engine.filter.grammar.token.ParsedToken;
import CVS.core.engine.filter.grammar.token.TokenScanner;
import CVS.core.engine.filter.grammar.token.TokenType;

import javax.swing.text.Segment;

/**
 * Token marker of filter conditions: splits a line into the tokens of the filter expression
 * grammar, so that a ConditionOwner can paint each kind in the color of its ConditionStyle.
 * A token's id is its TokenType (ordinal + 1); AND/OR and comparisons get the ids of their
 * groups; blanks get id 0.
 */
public class ConditionModel extends TokenMarker {

    /** The id of blanks between tokens. */
    public static final byte BLANK = 0;

    public static byte idOf(TokenType type) {
        return (byte) (type.ordinal() + 1);
    }

    /**
     * The kind of tokens of the given id, or null for blanks and unknown ids.
     */
    public static TokenType typeOf(byte id) {
        TokenType[] types = TokenType.values();
        return id >= 1 && id <= types.length ? types[id - 1] : null;
    }

    /**
     * Conditions hold no tokens that run over lines, so every line ends in state 0.
     */
    @Override
    protected byte markTokenId(byte prevToken, Segment line, int lineIndex) {
        String text = line.toString();
        TokenScanner scanner = new TokenScanner(text);
        int pos = 0;
        for (ParsedToken token = scanner.next(); token != null; token = scanner.next()) {
            addToken(token.getStart() - pos, BLANK);
            addToken(token.getEnd() - token.getStart(), idOf(kindOf(token)));
            pos = token.getEnd();
        }
        addToken(text.length() - pos, BLANK);
        return 0;
    }

    private static TokenType kindOf(ParsedToken token) {
        if (TokenType.BOOLEAN_OPERATOR.matches(token)) {
            return TokenType.BOOLEAN_OPERATOR;
        }
        if (TokenType.COMPARISON_OPERATORS.matches(token)) {
            return TokenType.COMPARISON_OPERATORS;
        }
        return token.getType();
    }
}
