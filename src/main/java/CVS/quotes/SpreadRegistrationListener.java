/*
 * Receives the spread contracts registered with, or unregistered from, the server, together with
 * their bid/ask mode.
 */
package CVS.quotes;

public interface SpreadRegistrationListener {

    void onRegister(CVS.collections.ObjectListView contracts,BidAskMode bidAskMode);

    void onUnregister(CVS.collections.ObjectListView contracts,BidAskMode bidAskMode);
}
