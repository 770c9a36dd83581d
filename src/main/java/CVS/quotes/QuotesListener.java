/*
 * Callbacks fired after contracts are registered with or unregistered from the server.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface QuotesListener {

    void onRegister(ObjectListView contracts, BidAskMode bidAskMode);

    void onUnregister(ObjectListView contracts, BidAskMode bidAskMode);

}
