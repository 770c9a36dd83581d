/*
 * Declares how DoM books and raw bid and ask tables are fetched by contract or subscriber list,
 * depth and market mode, and how subscriptions are opened and closed.
 */
package CVS.dom;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.util.HashMap;

public interface DomDataSource {

    public HashMap getBidTable(ObjectListView subscribers, int reqDepth,
                               DomQuoteMode marketMode);

    public DomBook getBook(Contract contract, int depth, DomQuoteMode mode);

    public HashMap getAskTable(ObjectListView subscribers, int reqDepth,
                               DomQuoteMode marketMode);

    public void subscribe(Contract contract, int depth, DomQuoteMode mode);

    public void unsubscribe(ObjectListView subscribers, int depth,
                            DomQuoteMode mode);
}
