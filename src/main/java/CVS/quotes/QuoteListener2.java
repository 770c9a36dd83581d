/*
 * Notified of contracts registered or unregistered on the server, with their level.
 */
package CVS.quotes;

public interface QuoteListener2
{
	void onRegister(final CVS.collections.ObjectListView quotes, final BidAskMode mode);
	void onUnregister(final CVS.collections.ObjectListView quotes, final BidAskMode mode);
}
