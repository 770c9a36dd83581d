/*
 * Callbacks through which DomSubscriptionManager tells a subscriber about book and trade-data
 * registration, book absence, updates and contract expiry, each given the contract or source it
 * concerns.
 */
package CVS.k.b.a.functions.dom;

import CVS.contract.Contract;
import CVS.quotes.DomBook;

public interface DomListener {
    public void onBookRegistered(DomBook updatedBook, Contract contract);

    public void onBookAbsent(Contract contract);

    public void onBookUpdate(DomBook book);

    public void onTradeDataRegistered(GreekValueSource updatedTradeData, Contract contract);

    public void onContractExpired(Contract contract);

    public void onTradeDataUpdate(GreekValueSource data);
}
