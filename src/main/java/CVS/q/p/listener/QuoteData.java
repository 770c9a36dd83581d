/*
 * Holds the formatted text for a fixed, ordered set of quote rows, keyed by row label. create
 * seeds eight labels in display order, and the key list copied at construction fixes each row
 * index. update formats one row from a snapshot, choosing the field code for each label.
 * updateFromFeed maps changed field codes to the rows that depend on them, and updateAll refreshes
 * every row. Reads and writes of values synchronize on this object.
 */
package CVS.q.p.listener;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuoteData extends LifecycleObject {

    public static QuoteData create(QuoteListener listener) {
        // LinkedHashMap keeps insertion order, which becomes the table's row order.
        Map<String, Object> tmp = new LinkedHashMap<>();
        tmp.put("Last", null);
        tmp.put("Net Change", null);
        tmp.put("Prior Settle", null);
        tmp.put("High", null);
        tmp.put("Low", null);
        tmp.put("Ask", null);
        tmp.put("Bid", null);
        tmp.put("Volume", null);
        return new QuoteData(tmp, listener);
    }

    private final QuoteListener listener;
    private final Map<String, Object> values;
    private final List<String> keys;

    public QuoteData(Map<String, Object> m, QuoteListener listener) {
        this.values = m;
        // Keys are copied once, so an entry put into the map later gets no row index.
        this.keys = new ArrayList<>(m.keySet());
        this.listener = listener;
    }

    @Override
    protected void release() {
        if (isReleased2())
            return;
        values.clear();
        keys.clear();
        super.release();
    }

    public void update(String id, QuoteModel snapshot) {
        // While trading, Last shows the last price with " D" appended when the quote is not
        // active. If no last price is formatted, it falls back to the prior settle marked " P".
        // When not trading it shows the st field.
        if (id.equals("Last")) {
            String last;
            if (snapshot.isTrading()) {
                last = PriceConverter.formatQuotePrice("ls", snapshot);
                if (last == null || last.length() == 0) {
                    last = PriceConverter.formatQuotePrice("ps", snapshot);
                    if (last != null && last.length() > 0)
                        last += " P";
                } else {
                    if (!snapshot.isActive())
                        last += " D";
                }
            } else
                last = PriceConverter.formatQuotePrice("st", snapshot);

            put("Last", last);
            // Only the Last row informs the listener, and only after its value is stored.
            listener.onUpdate("Last", snapshot);
        } else if (id.equals("Net Change"))
            put("Net Change", PriceConverter.formatQuotePrice("nc", snapshot));
        else if (id.equals("Prior Settle"))
            put("Prior Settle", PriceConverter.formatQuotePrice("ps", snapshot));
        else if (id.equals("High"))
            put("High", PriceConverter.formatQuotePrice("hg", snapshot));
        else if (id.equals("Low"))
            put("Low", PriceConverter.formatQuotePrice("lw", snapshot));
        else if (id.equals("Ask"))
            put("Ask", PriceConverter.formatQuotePrice("ak", snapshot));
        else if (id.equals("Bid"))
            put("Bid", PriceConverter.formatQuotePrice("bd", snapshot));
        else if (id.equals("Volume"))
            put("Volume", snapshot.getSizeText("vl"));
    }

    public void updateFromFeed(QuoteModel quote, ObjectListView fields) {
        boolean lastDirty = fields.indexOf("ls") >= 0;
        boolean statusDirty = fields.indexOf("st") >= 0;
        // A change to ls or st refreshes Net Change together with Last.
        if (lastDirty || statusDirty) {
            update("Last", quote);
            update("Net Change", quote);
        }
        if (fields.indexOf("ps") >= 0)
            update("Prior Settle", quote);
        if (fields.indexOf("hg") >= 0)
            update("High", quote);
        if (fields.indexOf("lw") >= 0)
            update("Low", quote);
        if (fields.indexOf("vl") >= 0)
            update("Volume", quote);
        if (fields.indexOf("ak") >= 0)
            update("Ask", quote);
        if (fields.indexOf("bd") >= 0)
            update("Bid", quote);
    }

    public void updateAll(QuoteModel quote) {
        update("Last", quote);
        update("Net Change", quote);
        update("Bid", quote);
        update("Ask", quote);
        update("Low", quote);
        update("High", quote);
        update("Prior Settle", quote);
        update("Volume", quote);
    }

    public String getKey(int rowIndex) {
        return keys.get(rowIndex);
    }

    public Object getValue(int rowIndex) {
        String key = keys.get(rowIndex);
        // The index lookup is outside the lock; only the map read is synchronized with put.
        synchronized (this) {
            return values.get(key);
        }
    }

    synchronized private void put(String id, Object value) {
        values.put(id, value);
    }

    public List getKeys() {
        return keys;
    }
}
