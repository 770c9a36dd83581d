package CVS.contractview;

import CVS.contract.ContractFactory;
import CVS.contract.Strategy;

/**
 * One spread of a calendar spread list: its display name and its strategy symbol, kept as text
 * and resolved to the strategy when the ladder loads it.
 */
public class SpreadProduct {
    private String name;
    private String symbol;

    public SpreadProduct(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * The strategy of the symbol, or null when the symbol is missing or does not resolve.
     */
    public Strategy getStrategy() {
        return (symbol == null) ? null : ContractFactory.getInstance().findStrategy(symbol);
    }
}
