package CVS.A.unregister;

import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;

/**
 * Receives each drained batch of contracts together with its bid/ask mode.
 */
public interface ContractSender {
    void send(ObjectListView keys, BidAskMode side);
}
