package CVS.core.engine.filter.grammar.token;

import CVS.G.f.c.expression.Operator;

/**
 * Kinds of filter expression tokens, then the groups of kinds that the condition editor expects
 * after a token.
 */
public enum TokenType {
    /** Brackets, comparisons, "..", the set signs "+" and "-", "&", "|" and ",". */
    SYMBOL,
    /** An attribute in square brackets, such as [Symbol]. */
    VARIABLE,
    /** A number without quotes or braces. */
    NUMBER,
    /** Text in single or double quotes. */
    STRING,
    /** A value in braces: a date or time, a price, an amount or a list. */
    BRACED,
    /** A bare word, AND and OR among them. */
    WORD,
    /** Characters that start no other kind of token. */
    TEXT,

    /** Any value: a number, a quoted string or a braced value. */
    LITERAL,
    COMPARISON_OPERATORS,
    BOOLEAN_OPERATOR,
    SET_OPERATORS;

    /**
     * A kind matches the tokens of that kind; a group matches every token that belongs to it.
     */
    public boolean matches(ParsedToken token) {
        if (token == null) {
            return false;
        }
        switch (this) {
        case LITERAL:
            return token.isNumberLiteral() || token.isStringLiteral() || token.getType() == BRACED;
        case COMPARISON_OPERATORS:
            if (!token.isSymbol()) {
                return false;
            }
            Operator op = Operator.fromSymbol(token.getText());
            return op != null && op.isComparison();
        case BOOLEAN_OPERATOR:
            return token.isAndOperator() || token.isOrOperator();
        case SET_OPERATORS:
            return token.isSetOperator();
        default:
            return token.getType() == this;
        }
    }
}
