package CVS.quotes;

import CVS.contract.StockInstrument;

/**
 * A stock found by a symbol search of the stock quote manager, named by the manager's key for it.
 */
class KeyedInstrument implements NamedSource {
    private final StockInstrument symbol;
    private final String key;

    KeyedInstrument(StockQuoteManager owner, StockInstrument symbol) {
        this.symbol = symbol;
        this.key = owner.stockKey(symbol);
    }

    public StockInstrument getSource() {
        return this.symbol;
    }

    public String getId() {
        return this.key;
    }
}
