/*
 * A DomBook that mirrors another CVS.dom.DomBook. setSubscription swaps the source book, registers
 * this object as its listener and replays its current state, and onBookChanged copies every bid
 * and offer level into this book's entries before notifying this book's own listeners. Entries
 * touched by one update are flagged as updated and collected in pendingUpdates until the listeners
 * have been told. They are then unflagged and the list is cleared. release detaches from the
 * source before freeing the list.
 */
package CVS.quotes;

/**
 * Manages an active book subscription and rebroadcasts its updates.
 */
public class SubscriptionHandler extends DomBook implements CVS.dom.DomBookListener {
    private CVS.dom.DomBook subscription;
    /**
     * Reused across updates; it holds only the entries flagged during the current onBookChanged
     * call.
     */
    private CVS.collections.ObjectList pendingUpdates;

    /**
     * Protected constructor.
     * > contract The contract for this book.
     * > model      The update model.
     */
    protected SubscriptionHandler(CVS.contract.Contract n, BookMode m) {
        super(n, m);
        pendingUpdates = new CVS.collections.ObjectList();
    }

    /**
     * Dispose resources.
     */
    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

        if (subscription != null) {
            subscription.removeListener(this);
            subscription = null;
        }

        pendingUpdates.release();

        super.release();
    }

    /**
     * Resetup the subscription being listened to.
     */
    protected void setSubscription(CVS.dom.DomBook n) {
        // Setting the same book again does nothing, so no duplicate listener or replay happens.
        if (n == subscription) return;

        if (subscription != null) {
            subscription.removeListener(this);
            // Entries from the old book are cleared before switching, so levels from the old book
            // do not mix with the new one's.
            clearBook();
        }

        subscription = n;
        if (subscription != null) {
            subscription.addListener(this);

            // Forward snapshot.
            setLevelLimit(subscription.depth());
            // Replays the new book's current depth and sides at once, so this book is filled
            // without waiting for the next change.
            onBookChanged(subscription, subscription.getChange(), subscription.bids(), subscription.offers());
        }
    }

    /**
     * Get the book this is subscribed to.
     */
    protected CVS.dom.DomBook getSubscription() {
        return subscription;
    }

    /**
     * Receives updates from order book.
     */
    @Override
    public void onBookChanged(CVS.dom.DomBook n, DataSetFields evt, CVS.dom.DomSide bids, CVS.dom.DomSide offer) {
        // Events from any book other than the current subscription are ignored.
        if (n != subscription) return;

        NamedTimestamp times = null;
        if (evt != null) {
            // Without an event or a "ts" field, times stays null and the held volume of entries is
            // left unchanged.
            times = evt.getStringField("ts");
        }

        // Export bids.
        int numAsks = 0;
        CVS.dom.DomLevel levelAsks = null;
        if (bids != null) {
            numAsks = bids.size();
            for (int i = 0; i < numAsks; i++) {
                levelAsks = bids.levelAt(i);
                if (levelAsks == null) continue;

                // Entries are looked up by the level's quantity, with true for this side; a level
                // with no matching entry is skipped.
                DomEntry entry = getEntry(levelAsks.quantity(), true);
                if (entry == null) continue;

                entry.setPrice(levelAsks.price());
                entry.setVolume(levelAsks.timestamp());
                if (times != null) {
                    entry.setHeldVolume(times.getTimestamp());
                }
                entry.setUpdated(true);
                pendingUpdates.add(entry);
            }
        }

        // Export offers.
        int numBids = 0;
        CVS.dom.DomLevel levelBids = null;
        if (offer != null) {
            numBids = offer.size();
            for (int i = 0; i < numBids; i++) {
                levelBids = offer.levelAt(i);
                if (levelBids == null) continue;

                DomEntry entry = getEntry(levelBids.quantity(), false);
                if (entry == null) continue;
                entry.setPrice(levelBids.price());
                entry.setVolume(levelBids.timestamp());
                if (times != null) {
                    entry.setHeldVolume(times.getTimestamp());
                }
                entry.setUpdated(true);
                pendingUpdates.add(entry);
            }
        }

        // Notify
        notifyListeners();

        // Flags are reset only after listeners were notified, so each notification sees just the
        // entries of the current update.
        for (int i = 0; i < pendingUpdates.size(); i++) {
            DomEntry e = (DomEntry) pendingUpdates.get(i);
            if (e == null) continue;
            e.setUpdated(false);
        }

        pendingUpdates.clear();
    }
}
