/*
 * A tree item for a market instrument, holding a name, market and symbol on top of the label it
 * displays.
 */
package CVS.M.treefilter.view;

public class InstrumentItem extends LabeledItem {

    private String name;
    private String market;
    private final String symbol;

    public InstrumentItem(String key, String name, String market, String symbol, String label) {
        super(key, label);
        this.symbol = symbol;
        this.name = name;
        this.market = market;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public String getMarket() {
        return market;
    }

    /**
     * Two instruments are equal when both name and symbol match; market, label and selection are
     * ignored. This replaces SelectableItem's label-based equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof InstrumentItem) {
            InstrumentItem item = (InstrumentItem) obj;

            return (item.name.equals(this.name)
                    && item.symbol.equals(this.symbol));
        }
        return false;
    }

    /**
     * Hashes the same name and symbol that equals compares, so equal instruments always share a
     * hash code.
     */
    @Override
    public int hashCode() {
        return (name + "." + symbol).hashCode();
    }
}
