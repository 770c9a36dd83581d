/*
 * Per-contract record held by DomSubscriptionManager: the registered book, which is null until a
 * flush registers it, an optional trade-data source, and the subscribing listeners kept in a
 * ListenerList under DomListener.class.
 */
package CVS.k.b.a.functions.dom;

import CVS.k.server.event.ListenerList;
import CVS.quotes.DomBook;

class DomEntry {
    DomBook book;
    GreekValueSource tradeData;
    ListenerList listeners;

    DomEntry(DomBook book) {
        this.book = book;
        listeners = new ListenerList();
    }

    void addListener(DomListener dl) {
        listeners.add(DomListener.class, dl);
    }

    void removeListener(DomListener dl) {
        listeners.remove(DomListener.class, dl);
    }

    boolean hasNoListeners() {
        return (listeners.getListeners().length == 0);
    }

    Object[] getListenerArray() {
        return listeners.getListeners();
    }
}
