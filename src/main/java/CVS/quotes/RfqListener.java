/*
 * Receives RfqApi events: a feed's initial snapshot, each RFQ update, and errors.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface RfqListener {
    public void onInited(FeedType feedType, ObjectListView snapshot);

    public void onUpdated(FeedType feedType, Rfq item);

    public void onError(FeedType feedType, String c, String s);
}
