/*
 * Lists the aggregation kinds, each with a lowercase name and an operator symbol; INT has no
 * symbol, so getSymbol returns null for it.
 */
package CVS.quotes.monitor;

public enum AggregateType {
    SUM("sum", "+"),
    PROD("prod", "*"),
    INT("int", null);

    private String name;
    private String symbol;

    private AggregateType(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    public String getName() {return name;}
    public String getSymbol() {return symbol;}
}
