/*
 * Turns an OrderStyle book type into a shared Market instance. forBookType looks for a cached
 * Market whose exchange and display name equal the book type's key and value, and creates and
 * caches one when none matches. It falls back to DEFAULT for null, IMPLIED and OUTRIGHT book types
 * or on any failure.
 */
package CVS.r.order;

import CVS.collections.ObjectList;
import CVS.contract.OrderStyle;
import CVS.util.ErrorReporter;

import java.io.Serializable;

public class Market implements Serializable {

    public static final Market DEFAULT = new Market();

    private static ObjectList cache = new ObjectList(5);

    private String exchange;
    private String displayName;

    public static Market forBookType(OrderStyle bookType) {
        Market market = null;
        try {
            if (bookType != null && bookType != OrderStyle.IMPLIED && bookType != OrderStyle.OUTRIGHT) {
                // Lookup and add run under one lock on Market.class, so two threads asking for the
                // same key and value cannot both add a Market for it.
                synchronized (Market.class) {
                    for (int i = 0; i < cache.size(); i++) {
                        Market candidate = (Market) cache.get(i);
                        if (candidate.exchange.equals(bookType.getKey()) && candidate.displayName.equals(bookType.getValue())) {
                            market = candidate;
                            break;
                        }
                    }
                    if (market == null) {
                        market = new Market(bookType.getKey(), bookType.getValue());
                        cache.add(market);
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable is reported here, and the method then falls through to return DEFAULT.
            ErrorReporter.report(e, Market.class, "Market - determine market based on book type: " + bookType);
        }
        if (market == null) {
            market = DEFAULT;
        }
        return market;
    }

    private Market() {
        this.exchange = "";
        this.displayName = "";
    }

    private Market(String exchange, String displayName) {
        this.exchange = exchange;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }

}
