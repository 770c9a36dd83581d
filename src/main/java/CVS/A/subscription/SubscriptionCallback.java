/*
 * Receives a batch of contracts with their bid/ask mode; UnregisterTask calls it once per
 * non-empty mode.
 */
package CVS.A.subscription;

import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;

public interface SubscriptionCallback {

    //
    // #region Public API
    //
    void deliver(ObjectListView contracts, BidAskMode level);
}
