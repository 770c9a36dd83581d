/*
 * Callbacks that SynthYieldQuotesApi makes after it registers contracts with the server or
 * unregisters them, with the bid/ask level used.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface SynthYieldListener
{
    public void onRegister(ObjectListView symbols, BidAskMode levelType);
    public void onUnregister(ObjectListView symbols, BidAskMode levelType);
}
