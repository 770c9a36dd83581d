package CVS.filter;

/**
 * Comparison of a filter rule. toString gives the symbol used in the filter text, which
 * FilterParser.operatorFromSymbol reads back.
 */
public enum Operator {
    LT("<"),
    LE("<="),
    EQ("="),
    NEQ("!="),
    GE(">="),
    GT(">"),
    BEGINS("=*"),
    CONTAINS("=**");

    private final String symbol;

    Operator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
