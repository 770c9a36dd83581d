package CVS.whatif;

import CVS.events.NoOpParkCareListener;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Event listener registered with the order entry API when a
 * <code>PositionWatcher</code> object is created; it refreshes the owner
 * watcher whenever positions are added or removed.
 * 
 * @see PositionWatcher
 **/
class PositionWatcherAdapter extends NoOpParkCareListener {
    /** Owner object. **/
    final PositionWatcher owner;

    /**
     * Creates a new <code>PositionWatcherAdapter</code> object, setting
     * <code>watcher</code> as its owner object.
     **/
    PositionWatcherAdapter(PositionWatcher watcher) {
        super();
        // A null watcher fails here instead of at the first event.
        Objects.requireNonNull(watcher);
        this.owner = watcher;
    }

    /**
     * Executed when some positions have been created; refreshes the owner
     * watcher.
     **/
    @Override
    public void firePositionsAdded(AccountDescription leg, OrderEntry api, boolean tos) {
        // Any added position triggers a full reload, whatever the account, leg or flag.
        owner.refresh();
    }

    /**
     * Executed when some positions have been removed; refreshes the owner
     * watcher.
     **/
    @Override
    public void firePositionsRemoved(AccountDescription leg, OrderEntry api, boolean tos) {
        // Removals reload the full set in the same way.
        owner.refresh();
    }
}
