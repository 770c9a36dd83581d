/*
 * Maps each instrument to its SymbolQuoteCache and releases every registered cache when the
 * registry is cleared or released.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.StockInstrument;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Objects;

class StreamRegistry extends LifecycleObject {
    private Hashtable streams;

    public StreamRegistry(StockDataProvider owner) {
        this.streams = new Hashtable();

        Objects.requireNonNull(owner);
    }

    public void release() {
        if(isReleased2())
            return;

        clearStreams();
        super.release();
    }

    public void clearStreams() {
        // Hashtable's own methods lock the same object, so registrations wait while caches are
        // released and removed.
        synchronized (this.streams) {
            for(SymbolQuoteCache stream: (Collection<SymbolQuoteCache>)this.streams.values())
                stream.release();
            this.streams.clear();
        }
    }

    public void registerStream(StockInstrument symbol, SymbolQuoteCache stream) {
        // A null symbol or stream is ignored; a second registration for the same symbol replaces
        // the first.
        if(symbol == null || stream == null)
            return;

        this.streams.put(symbol, stream);
    }

    public SymbolQuoteCache getStream(StockInstrument symbol) {
        // symbol must not be null, since Hashtable throws NullPointerException for a null key;
        // unknown symbols give null.
        return (SymbolQuoteCache)this.streams.get(symbol);
    }
}
