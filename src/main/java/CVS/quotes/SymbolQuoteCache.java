/*
 * Collects field strings in one flat list and, separately, in per-symbol lists that are created on
 * first use, exposing both as read views.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Objects;

class SymbolQuoteCache extends LifecycleObject implements FieldSetSource {

    private ObjectList quotes;
    private Hashtable quotesBySymbol;

    public SymbolQuoteCache(StockDataProvider owner) {
        this.quotes = new ObjectList(1);
        this.quotesBySymbol = new Hashtable(1);

        Objects.requireNonNull(owner);
    }

    public void release() {
        if(isReleased2())
            return;

        // Each per-symbol list is released before the table is cleared, and the flat list is
        // released last.
        for(ObjectList list: (Collection<ObjectList>)this.quotesBySymbol.values())
            list.release();
        this.quotesBySymbol.clear();

        this.quotes.release();
        super.release();
    }

    final void addSymbol(String value) {
        this.quotes.add(value);
    }

    public ObjectListView getFields() {
        return this.quotes.getView();
    }

    final void addEntry(String symbol, String value) {
        // The first value for a symbol creates its list; a null symbol makes Hashtable throw
        // NullPointerException.
        ObjectList entries = (ObjectList)this.quotesBySymbol.get(symbol);
        if(entries == null) {
            entries = new ObjectList(1);
            this.quotesBySymbol.put(symbol, entries);
        }
        entries.add(value);
    }

    public ObjectListView getFieldsByName(String symbol) {
        ObjectList entries = (ObjectList)this.quotesBySymbol.get(symbol);
        // An unknown symbol gives null rather than an empty view.
        return (entries == null ? null : entries.getView());
    }
}
