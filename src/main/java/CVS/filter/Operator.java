package CVS.filter;

/**
 * Comparison of a filter rule. toString gives the symbol used in the filter text, which
 * FilterParser.operatorFromSymbol reads back.
 */
public enum Operator {
    LT("<", "Less"),
    LE("<=", "Less or Equal"),
    EQ("=", "Equals with"),
    NEQ("!=", "Different"),
    GE(">=", "Greater or Equal"),
    GT(">", "Greater"),
    BEGINS("=*", "Begins"),
    CONTAINS("=**", "Contains");

    private final String symbol;
    private final String alternateSymbol;

    Operator(String symbol, String alternateSymbol) {
        this.symbol = symbol;
        this.alternateSymbol = alternateSymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * The name under which the condition editor lists the operator (the label of the expression
     * operator with the same symbol); the filter wizard accepts it as well as the symbol.
     */
    public String getAlternateSymbol() {
        return alternateSymbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
