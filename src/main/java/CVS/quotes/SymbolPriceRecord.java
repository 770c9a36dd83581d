/*
 * Plain holder pairing a symbol string with a double price.
 */
package CVS.quotes;

class SymbolPriceRecord {
    public String symbol;
    public double price;

    SymbolPriceRecord(SyncSession paramSyncSession) {
    }
}
