package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Placement history of requests for quote, shared by all RfqApi instances. It holds the requests
 * placed by the current user and, apart, those marked as placed by any user. It outlives an RFQ
 * restart and is emptied only when the API is released.
 */
class RfqHistory {

    private static final RfqHistory INSTANCE = new RfqHistory();

    /** requests placed by the current user, in placement order */
    private final ObjectList placed = new ObjectList(1);

    /** requests marked as coming from any user */
    private final ObjectList shared = new ObjectList(1);

    static RfqHistory getInstance() {
        return INSTANCE;
    }

    private RfqHistory() {
    }

    /** Records a request of the current user. */
    synchronized void add(Rfq rfq) {
        placed.add(rfq);
    }

    /** Marks a request as coming from any user. */
    synchronized void addAnonymous(Rfq rfq) {
        if (shared.indexOfEqual(rfq) < 0) {
            shared.add(rfq);
        }
    }

    synchronized boolean isShared(Rfq rfq) {
        return shared.indexOfEqual(rfq) >= 0;
    }

    /** A snapshot of the current user's requests. */
    synchronized ObjectListView getHistory() {
        ObjectList copy = new ObjectList(Math.max(1, placed.size()));
        copy.addAll(placed.getView());
        return copy.getView();
    }

    /** Removes the first request of the current user with the given hash code. */
    synchronized void removeByHash(int hash) {
        for (int i = 0; i < placed.size(); i++) {
            Object rfq = placed.get(i);
            if (rfq != null && rfq.hashCode() == hash) {
                placed.removeRange(i, 1);
                return;
            }
        }
    }

    synchronized void clear() {
        placed.clear();
        shared.clear();
    }
}
