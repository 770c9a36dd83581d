/*
 * Defines the fixed set of filter operators as singleton constants. Each carries a kind, a symbol,
 * an English label and a precedence number. Because the constructor is private, code such as
 * FilterCondition can compare tokens against these constants by identity. Static helpers hand out
 * lazily built lists of operators by group, and fromSymbol and fromLabel map text back to a
 * constant. Operators take part in expressions as tokens but cannot be evaluated themselves.
 */
package CVS.G.f.c.expression;

import java.util.Vector;

public final class Operator implements Evaluable {

    /**
     * The brackets are SPECIAL, with precedence -1, below every operator that takes operands.
     */
    public static final Operator OPEN_BRACKET = new Operator(OperatorKind.SPECIAL, "(", "Open Bracket", -1);
    public static final Operator CLOSE_BRACKET = new Operator(OperatorKind.SPECIAL, ")", "Close Bracket", -1);
    /**
     * All eight comparisons share precedence 50, the highest value here.
     */
    public static final Operator EQUALS = new Operator(OperatorKind.COMPARISON, "=", "Equals with", 50);
    public static final Operator GREATER = new Operator(OperatorKind.COMPARISON, ">", "Greater", 50);
    public static final Operator LESS = new Operator(OperatorKind.COMPARISON, "<", "Less", 50);
    public static final Operator LESS_EQUAL = new Operator(OperatorKind.COMPARISON, "<=", "Less or Equal", 50);
    public static final Operator GREATER_EQUAL = new Operator(OperatorKind.COMPARISON, ">=", "Greater or Equal", 50);
    public static final Operator STARTS_WITH = new Operator(OperatorKind.COMPARISON, "=*", "Begins", 50);
    public static final Operator CONTAINS = new Operator(OperatorKind.COMPARISON, "=**", "Contains", 50);
    public static final Operator NOT_EQUALS = new Operator(OperatorKind.COMPARISON, "!=", "Different", 50);
    /**
     * AND at 21 ranks one above OR at 20, and both sit above the set operators at 11.
     */
    public static final Operator OR = new Operator(OperatorKind.BOOLEAN, "OR", "Or", 20);
    public static final Operator AND = new Operator(OperatorKind.BOOLEAN, "AND", "And", 21);
    /**
     * EOF's precedence of -9999 is lower than that of every other constant except NONE.
     */
    public static final Operator EOF = new Operator(OperatorKind.BOOLEAN, "EOF", "End of File", -9999);
    /**
     * No boolean operator chosen (the condition list ends). Like EOF, it is never returned by
     * fromSymbol or fromLabel and appears in none of the operator lists.
     */
    public static final Operator NONE = new Operator(OperatorKind.BOOLEAN, "NONE", "None", -9999);
    /**
     * Include and Exclude form the SET kind at precedence 11, above the brackets and below the
     * boolean operators.
     */
    public static final Operator PLUS = new Operator(OperatorKind.SET, "+", "Include", 11);
    public static final Operator MINUS = new Operator(OperatorKind.SET, "-", "Exclude", 11);

    protected OperatorKind kind;
    protected String symbol;
    protected String label;
    protected int precedence;
    protected Notation notation;

    private Operator(OperatorKind kind, String symbol, String label, int precedence) {
        this.kind = kind;
        this.symbol = symbol;
        this.label = label;
        this.precedence = precedence;
        // The constructor assigns no other notation, so every constant starts as BINARY.
        this.notation = Notation.BINARY;
    }

    public OperatorKind getKind() {
        return this.kind;
    }

    @Override
    public int getArity() {
        // Returns 2 only for the two brackets and for PLUS and MINUS; comparisons, AND, OR, EOF
        // and NONE all report 1.
        return (this == Operator.OPEN_BRACKET || this == Operator.CLOSE_BRACKET || this == Operator.PLUS || this == Operator.MINUS) ? 2
                : 1;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public String getLabel() {
        return this.label;
    }

    public int getPrecedence() {
        return this.precedence;
    }

    public Notation getNotation() {
        return this.notation;
    }

    public boolean isComparison() {
        return this.kind == OperatorKind.COMPARISON;
    }

    public boolean isSet() {
        return this.kind == OperatorKind.SET;
    }

    public boolean isBoolean() {
        return this.kind == OperatorKind.BOOLEAN;
    }

    @Override
    public String toExpression() {
        return this.symbol;
    }

    @Override
    public Object evaluate() throws EvaluationException {
        // An operator has no value of its own, so this always throws.
        throw new EvaluationException("Cannot evaluate an operator! ");
    }

    @Override
    public String toString() {
        return this.symbol;
    }

    public static Vector getSetOperators() {
        // Built on the first call and cached in a static field. Later calls return the same
        // Vector, so a caller that changes it changes what every later caller sees.
        if (Operator.setOperatorCache == null) {
            final Vector operators = new Vector(2);
            operators.add(Operator.PLUS);
            operators.add(Operator.MINUS);
            Operator.setOperatorCache = operators;
        }
        return Operator.setOperatorCache;
    }

    public static Vector getBooleanOperators() {
        if (Operator.booleanOperatorCache == null) {
            final Vector operators = new Vector(2);
            // AND is listed before OR.
            operators.add(Operator.AND);
            operators.add(Operator.OR);
            Operator.booleanOperatorCache = operators;
        }
        return Operator.booleanOperatorCache;
    }

    public static Vector getNumericComparisonOperators() {
        // The six ordering and equality comparisons, without STARTS_WITH and CONTAINS.
        if (Operator.numericComparisonCache == null) {
            final Vector operators = new Vector(6);
            operators.add(Operator.EQUALS);
            operators.add(Operator.NOT_EQUALS);
            operators.add(Operator.LESS);
            operators.add(Operator.GREATER);
            operators.add(Operator.LESS_EQUAL);
            operators.add(Operator.GREATER_EQUAL);
            Operator.numericComparisonCache = operators;
        }
        return Operator.numericComparisonCache;
    }

    public static Vector getComparisonOperators() {
        // The six numeric comparisons followed by STARTS_WITH and CONTAINS, eight in all. It is
        // cached separately from the numeric list, so the two Vectors are distinct objects.
        if (Operator.comparisonCache == null) {
            final Vector operators = new Vector(8);
            operators.add(Operator.EQUALS);
            operators.add(Operator.NOT_EQUALS);
            operators.add(Operator.LESS);
            operators.add(Operator.GREATER);
            operators.add(Operator.LESS_EQUAL);
            operators.add(Operator.GREATER_EQUAL);
            operators.add(Operator.STARTS_WITH);
            operators.add(Operator.CONTAINS);
            Operator.comparisonCache = operators;
        }
        return Operator.comparisonCache;
    }

    public static Operator fromSymbol(final String symbol) {
        // Matching uses case-sensitive String.equals, so "and" gives null while "AND" gives AND.
        // "=*" and "=**" are matched whole, never by prefix. Unknown text gives null, and a null
        // argument throws NullPointerException.
        if (symbol.equals(Operator.OPEN_BRACKET.getSymbol())) {
            return Operator.OPEN_BRACKET;
        }
        if (symbol.equals(Operator.CLOSE_BRACKET.getSymbol())) {
            return Operator.CLOSE_BRACKET;
        }
        if (symbol.equals(Operator.EQUALS.getSymbol())) {
            return Operator.EQUALS;
        }
        if (symbol.equals(Operator.NOT_EQUALS.getSymbol())) {
            return Operator.NOT_EQUALS;
        }
        if (symbol.equals(Operator.GREATER.getSymbol())) {
            return Operator.GREATER;
        }
        if (symbol.equals(Operator.LESS.getSymbol())) {
            return Operator.LESS;
        }
        if (symbol.equals(Operator.GREATER_EQUAL.getSymbol())) {
            return Operator.GREATER_EQUAL;
        }
        if (symbol.equals(Operator.LESS_EQUAL.getSymbol())) {
            return Operator.LESS_EQUAL;
        }
        if (symbol.equals(Operator.STARTS_WITH.getSymbol())) {
            return Operator.STARTS_WITH;
        }
        if (symbol.equals(Operator.CONTAINS.getSymbol())) {
            return Operator.CONTAINS;
        }
        if (symbol.equals(Operator.OR.getSymbol())) {
            return Operator.OR;
        }
        if (symbol.equals(Operator.AND.getSymbol())) {
            return Operator.AND;
        }
        if (symbol.equals(Operator.PLUS.getSymbol())) {
            return Operator.PLUS;
        }
        if (symbol.equals(Operator.MINUS.getSymbol())) {
            return Operator.MINUS;
        }
        return null;
    }

    public static Operator fromLabel(final String label) {
        // Same lookup over the English labels: "Greater or Equal" gives GREATER_EQUAL, labels are
        // case-sensitive, and unknown ones give null.
        if (label.equals(Operator.OPEN_BRACKET.getLabel())) {
            return Operator.OPEN_BRACKET;
        }
        if (label.equals(Operator.CLOSE_BRACKET.getLabel())) {
            return Operator.CLOSE_BRACKET;
        }
        if (label.equals(Operator.EQUALS.getLabel())) {
            return Operator.EQUALS;
        }
        if (label.equals(Operator.NOT_EQUALS.getLabel())) {
            return Operator.NOT_EQUALS;
        }
        if (label.equals(Operator.GREATER.getLabel())) {
            return Operator.GREATER;
        }
        if (label.equals(Operator.LESS.getLabel())) {
            return Operator.LESS;
        }
        if (label.equals(Operator.GREATER_EQUAL.getLabel())) {
            return Operator.GREATER_EQUAL;
        }
        if (label.equals(Operator.LESS_EQUAL.getLabel())) {
            return Operator.LESS_EQUAL;
        }
        if (label.equals(Operator.STARTS_WITH.getLabel())) {
            return Operator.STARTS_WITH;
        }
        if (label.equals(Operator.CONTAINS.getLabel())) {
            return Operator.CONTAINS;
        }
        if (label.equals(Operator.OR.getLabel())) {
            return Operator.OR;
        }
        if (label.equals(Operator.AND.getLabel())) {
            return Operator.AND;
        }
        if (label.equals(Operator.PLUS.getLabel())) {
            return Operator.PLUS;
        }
        if (label.equals(Operator.MINUS.getLabel())) {
            return Operator.MINUS;
        }
        return null;
    }

    /**
     * Lazily filled caches for the list getters; volatile, so a Vector stored by one thread is
     * visible to others.
     */
    protected volatile static Vector setOperatorCache;
    protected volatile static Vector booleanOperatorCache;
    protected volatile static Vector numericComparisonCache;
    protected volatile static Vector comparisonCache;
}
