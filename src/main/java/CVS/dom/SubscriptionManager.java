/*
 * Keeps one live QuoteSubscription per ERIS contract in a table guarded by a private lock, and
 * serves books and tables for outright quotes only. Only getBidTable creates table entries,
 * registering missing contracts with the server. subscribe and unsubscribe set an entry's offset
 * and drop and unregister it when the offset reads zero. Server calls are made outside the lock,
 * so each method collects its work under the lock, calls the server, and re-enters the lock when
 * it must touch the table again.
 */
package CVS.dom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ErisGuiContract;
import CVS.quotes.BidAskMode;
import CVS.quotes.ContractQuoteMap;
import CVS.quotes.QuoteTagHandler;
import CVS.quotes.ServerAPI;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class SubscriptionManager extends LifecycleObject implements DomDataSource {

    /**
     * Keyed by Contract. Every key put here is an ErisGuiContract, which the casts in subscribe
     * and unsubscribe rely on.
     */
    private Hashtable subscriptions = new Hashtable();
    private Object    lock = new Object();

    @Override
    public void release() {
        if (isReleased2()) return;

        this.releaseAll();

        super.release();
    }

    public SubscriptionManager() {
    }

    /**
     * Releases every stored subscription, which detaches each from its data source, then empties
     * the table.
     */
    public void releaseAll() {
        synchronized(this.lock) {
            Iterator i = this.subscriptions.values().iterator();
            while (i.hasNext()) {
                QuoteSubscription s = (QuoteSubscription) i.next();
                s.release();
            }
            this.subscriptions.clear();
        }
    }

    /**
     * Returns the stored, live subscriptions themselves, each with its limit set to size.
     * Contracts that are neither stored nor ERIS contracts are absent from the map.
     */
    public HashMap getBidTable(ObjectListView contracts, int size, DomQuoteMode source) {
        // Any other quote mode yields null, not an empty map.
        if (source != DomQuoteMode.OUTRIGHT) return null;

        HashMap result = new HashMap(contracts.size());
        ObjectList requestedGuiQuotes = null;
        synchronized(this.lock) {
            for (int i=0; i<contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);

                QuoteSubscription s = (QuoteSubscription) this.subscriptions.get(contract);
                if (s != null) {
                    s.setLimit(size);
                    result.put(contract, s);
                }
                else if (contract instanceof ErisGuiContract) {    // do it outside of lock
                    // Sized for the worst case: all remaining contracts.
                    if (requestedGuiQuotes == null) requestedGuiQuotes = new ObjectList(contracts.size()-i);
                    requestedGuiQuotes.add((ErisGuiContract)contract);
                }
            }
        }
        if (requestedGuiQuotes != null) {
            // Runs without the lock held. A null result leaves every missing contract out of the
            // map.
            ContractQuoteMap quotes = ServerAPI.getInstance().getQuoteHandler().getStocks().registerContracts(requestedGuiQuotes.getView(), BidAskMode.TOP_BID_ASK);
            if (quotes != null) {
                ObjectList duplicateQuotes = null;
                synchronized(this.lock) {
                    for (int i=0; i<requestedGuiQuotes.size(); i++) {
                        ErisGuiContract contract = (ErisGuiContract) requestedGuiQuotes.get(i);
                        QuoteTagHandler quote = quotes.getQuote(contract);
                        if (quote != null) {
                            QuoteSubscription s = (QuoteSubscription) this.subscriptions.get(contract);
                            // Another call may have stored a subscription for this contract while
                            // the lock was free. The existing one is kept, and the extra
                            // registration is undone below.
                            if (s != null) {
                                if (duplicateQuotes == null) duplicateQuotes = new ObjectList(requestedGuiQuotes.size()-i);
                                duplicateQuotes.add(contract);
                            }
                            else {
                                // The new subscription attaches to the quote handler's data
                                // source. It stays in the table until its offset reads zero or
                                // releaseAll runs.
                                s = new QuoteSubscription(source, quote);
                                this.subscriptions.put(contract, s);
                            }
                            s.setLimit(size);
                            result.put(contract, s);
                       }
                    }
                }
                if (duplicateQuotes != null) {
                    ServerAPI.getInstance().getQuoteHandler().getStocks().unregisterContracts(duplicateQuotes.getView(), BidAskMode.TOP_BID_ASK);
                    duplicateQuotes.release();
                }
            }
            // The working list is released once the server call is done, whether or not quotes
            // came back.
            requestedGuiQuotes.release();
        }

        return result;
    }

    /**
     * Never returns a stored object. A known contract yields a detached copy; an ERIS contract
     * without an entry yields a new subscription built from a one-off snapshot; other contracts
     * yield null. quantityDepth is not used.
     */
    public DomBook getBook(Contract contract, int quantityDepth, DomQuoteMode source) {
        if (source != DomQuoteMode.OUTRIGHT) return null;

        ErisGuiContract requestedGuiQuote = null;
        QuoteSubscription returnedSubscription = null;
        synchronized(this.lock) {
            QuoteSubscription s = (QuoteSubscription) this.subscriptions.get(contract);
            if (s != null) {
                returnedSubscription = new QuoteSubscription(s);
            }
            else if (contract instanceof ErisGuiContract) {    // do it outside of lock
                requestedGuiQuote = (ErisGuiContract)contract;
            }
            else {
                return null;
            }
        }
        if (requestedGuiQuote != null) {
            QuoteTagHandler quotes = ServerAPI.getInstance().getQuoteHandler().getStocks().snapshotContract(requestedGuiQuote, BidAskMode.TOP_BID_ASK);
            if (quotes != null) {
                // This subscription listens to the snapshot's data source but is not stored, so
                // releaseAll does not reach it and releasing it is up to the caller.
                returnedSubscription = new QuoteSubscription(source, quotes);
            }
        }
        return returnedSubscription;
    }

    /**
     * Like getBidTable but leaves the table unchanged. Stored entries come back as detached
     * copies, and missing ERIS contracts are snapshotted, not registered. limit is not applied.
     */
    public HashMap getAskTable(ObjectListView contracts, int limit, DomQuoteMode source) {
        if (source != DomQuoteMode.OUTRIGHT) return null;

        HashMap result = new HashMap(contracts.size());
        ObjectList requestedGuiQuotes = null;
        synchronized(this.lock) {
            for (int i=0; i<contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);
                QuoteSubscription s = (QuoteSubscription) this.subscriptions.get(contract);
                if (s != null) {
                    result.put(contract, new QuoteSubscription(s));    // copy of the stored subscription
                }
                else if (contract instanceof ErisGuiContract) {    // do it outside of lock
                    if (requestedGuiQuotes == null) requestedGuiQuotes = new ObjectList(contracts.size()-i);
                    requestedGuiQuotes.add((ErisGuiContract)contract);
                }
            }
        }
        if (requestedGuiQuotes != null) {
            ContractQuoteMap quotes = ServerAPI.getInstance().getQuoteHandler().getStocks().snapshotContracts(requestedGuiQuotes.getView(), BidAskMode.TOP_BID_ASK);
            if (quotes != null) {
                for (int i=0; i<requestedGuiQuotes.size(); i++) {
                    ErisGuiContract contract = (ErisGuiContract) requestedGuiQuotes.get(i);
                    QuoteTagHandler quote = quotes.getQuote(contract);
                    if (quote != null) {
                        // Handed to the caller only, not kept in the table.
                        QuoteSubscription s = new QuoteSubscription(source, quote);
                        result.put(contract, s);
                   }
                }
            }
            requestedGuiQuotes.release();
        }

        return result;
    }

    /**
     * Only updates an existing entry. A contract with no entry is ignored, so this never creates a
     * subscription.
     */
    public void subscribe(Contract contract, int ordinalOffset, DomQuoteMode source) {
        if (source != DomQuoteMode.OUTRIGHT) return;

        ErisGuiContract releasedGuiQuote = null;
        synchronized(this.lock) {
            QuoteSubscription s = (QuoteSubscription) this.subscriptions.get(contract);
            if (s != null) {
                s.setOffset(ordinalOffset);
                // The offset is read back after setting it. At zero, the entry is removed and
                // released under the lock, and the server registration is dropped afterwards.
                if (s.getOffset() == 0) {
                    this.subscriptions.remove(contract);
                    s.release();
                    releasedGuiQuote = (ErisGuiContract) contract;
                }
            }
        }
        if (releasedGuiQuote != null) {
            ServerAPI.getInstance().getQuoteHandler().getStocks().unregisterContract(releasedGuiQuote, BidAskMode.TOP_BID_ASK);
        }
    }

    /**
     * Batch form of subscribe: every entry whose offset reads zero is removed and released, then
     * all of them are unregistered in one server call.
     */
    public void unsubscribe(ObjectListView contracts, int ordinalOffset, DomQuoteMode source) {
        if (source != DomQuoteMode.OUTRIGHT) return;

        ObjectList releasedQuotes = null;
        synchronized(this.lock) {
            for (int i=0; i<contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);
                QuoteSubscription s = (QuoteSubscription) this.subscriptions.get(contract);
                if (s != null) {
                    s.setOffset(ordinalOffset);
                    if (s.getOffset() == 0) {
                        this.subscriptions.remove(contract);
                        s.release();
                        ErisGuiContract releasedGuiQuote = (ErisGuiContract) contract;
                        if (releasedQuotes == null) releasedQuotes = new ObjectList(contracts.size()-i);
                        releasedQuotes.add(releasedGuiQuote);
                    }
               }
           }
        }
        if (releasedQuotes != null) {
            ServerAPI.getInstance().getQuoteHandler().getStocks().unregisterContracts(releasedQuotes.getView(), BidAskMode.TOP_BID_ASK);
            releasedQuotes.release();
        }
    }
}
