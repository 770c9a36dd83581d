/*
 * Stores, per instrument, a private copy of a quote list and hands it back as a read view.
 * Clearing or releasing the registry releases every stored list.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.StockInstrument;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Objects;

class QuoteRegistry extends LifecycleObject {
    private Hashtable quotesBySymbol;

    public QuoteRegistry(StockDataProvider owner) {
        this.quotesBySymbol = new Hashtable(1);

        Objects.requireNonNull(owner);
    }

    public void release() {
        if(isReleased2())
            return;

        clearQuotes();
        super.release();
    }

    public void clearQuotes() {
        // Hashtable's own methods lock this same object, so puts and gets wait until every list is
        // released and the table is emptied.
        synchronized (this.quotesBySymbol) {
            for(ObjectList list: (Collection<ObjectList>)this.quotesBySymbol.values())
                list.release();
            this.quotesBySymbol.clear();
        }
    }

    public ObjectListView getSnapshot(StockInstrument symbol) {
        // A null symbol is answered with null here because Hashtable rejects null keys.
        ObjectList list = (symbol == null ? null : (ObjectList)this.quotesBySymbol.get(symbol));
        return (list == null ? null : list.getView());
    }

    public void putSnapshot(StockInstrument symbol, ObjectListView quotes) {
        if(symbol == null || quotes == null)
            return;

        // Copies the view into a new list sized to it; a later put for the same symbol replaces
        // the entry.
        ObjectList list = new ObjectList(quotes.size());
        list.addAll(quotes);
        this.quotesBySymbol.put(symbol, list);
    }
}
