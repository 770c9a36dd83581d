/*
 * Declares a count, a list snapshot, a readiness flag, and lookup of an account status cache from
 * a message.
 */
package CVS.dom.connection;

import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;

public interface QuoteSource {

    int count();

    ObjectListView snapshot();

    boolean isReady();

    AccountStatusCache getQuote(MessageView messageView);
}
