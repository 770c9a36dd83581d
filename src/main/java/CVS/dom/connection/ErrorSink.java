/*
 * Declares report calls keyed by an order key or by spread info, and a resolve call that takes a
 * progress listener.
 */
package CVS.dom.connection;

import CVS.collections.ObjectListView;
import CVS.order.event.ProgressListener;

public interface ErrorSink {

    ObjectListView resolve(ProgressListener progressListener);

    void report(OrderKey key, String message);

    void report(SpreadInfo spreadInfo, String message);
}
