/*
 * Pairs an instrument with a name for the NamedSource interface; the owner is only checked for
 * null and is not kept.
 */
package CVS.quotes;

import CVS.contract.StockInstrument;

import java.util.Objects;

class SymbolInfo implements NamedSource {
    private StockInstrument symbol;
    private String name;

    SymbolInfo(StockDataProvider owner, StockInstrument symbol, String name) {
        Objects.requireNonNull(owner);

        this.symbol = symbol;
        this.name = name;
    }

    public StockInstrument getSource() {
        return this.symbol;
    }

    public String getId() {
        return this.name;
    }
}
