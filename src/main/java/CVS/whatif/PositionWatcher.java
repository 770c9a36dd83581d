package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

/**
 * Watches the order entry API looking for positions related to a single
 * contract, or to options accepted by a filter. Listeners are notified every
 * time the set of positions is rebuilt.<br>
 * If no <code>OrderEntryAPI</code> instance is available, the watcher still
 * works, but it holds no positions and never notifies its listeners.
 * 
 * @see PositionListener
 * @see ContractFilter
 **/
class PositionWatcher extends LifecycleObject {
    /** Listeners to this object's notifications. **/
    private ObjectList listeners;
    /** Filter for positions. **/
    private ContractFilter filter;
    /**
     * Event listener used for refreshing positions whenever positions are
     * added or removed.
     **/
    private PositionWatcherAdapter marketListener;
    /**
     * Contract this watcher looks positions for.
     **/
    private Contract contract;
    /**
     * List containing all relevant positions owned by this watcher.<br>
     * Values added to this list are instances of {@link WhatIfPosition}.
     **/
    private ObjectList positions;

    /**
     * Creates a new <code>PositionWatcher</code> object, watching the first
     * contract of the given list.
     * 
     * @param contracts
     *            list of contracts; its first item is the watched contract.
     * @param filter
     *            filter deciding which options are included.
     **/
    public PositionWatcher(ObjectListView contracts, ContractFilter filter) {
        // The list must not be empty and must start with a Contract; the other items are ignored.
        this((Contract) contracts.first(), filter);
    }

    /**
     * Creates a new <code>PositionWatcher</code> object, watching a single
     * contract.
     **/
    public PositionWatcher(Contract contract, ContractFilter filter) {
        this.contract = contract; // to be monitored...
        this.filter = filter;
        this.listeners = new ObjectList(1);
        // The list must exist before reloadPositions runs below.
        this.positions = new ObjectList(0);

        //-- the watcher is created anyway, to have all methods working
        // properly even without an order entry API.
        OrderEntryAPI out = OrderEntryAPI.getInstance();
        // With no API there is no event listener, so refresh is never triggered and listeners are
        // never notified.
        if (out != null) {
            //-- instantiate the event listener and put it into the event loop
            marketListener = new PositionWatcherAdapter(this);
            out.addEventListener(marketListener);
        }

        // The first load happens before any listener can be added, so it notifies no one.
        reloadPositions();
    }

    /**
     * Overridden for detaching the event listener contained in this watcher.
     * The base behaviour releases background listeners and nested collections.
     **/
    @Override
    public void release() {
        if (isReleased2())
            return;

        // marketListener is null here if no API existed when this watcher was built.
        OrderEntryAPI out = OrderEntryAPI.getInstance();
        if (out != null) {
            out.removeEventListener(marketListener);
            marketListener = null;
        }

        positions.release();
        listeners.release();
        filter = null;

        super.release();
    }

    /**
     * Returns the current set of positions owned by this watcher. Values in
     * this set are instances of {@link WhatIfPosition}.
     **/
    public ObjectListView getPositions() {
        return positions.getView();
    }

    /**
     * Rebuilds the current set of positions from the order entry API. If no
     * API is available, the set stays empty.
     **/
    private void reloadPositions() {
        // reset the list and refill it
        try {
            // The list is cleared first, so a missing API leaves it empty, and an exception leaves
            // only the positions added before it.
            positions.clear();
            OrderEntryAPI out = OrderEntryAPI.getInstance();
            if (out == null)
                return;

            OrderEntryController oec = OrderEntryController.getInstance();
            MessageView account = oec.getCurrentAccount();
            TradingMode mode = oec.getTradingMode();

            //-- ask source and filter it
            ContractFactory factory = ContractFactory.getInstance();
            ObjectListView allPositions = out.getPositions(account, mode);
            for (int i = 0; i < allPositions.size(); i++) {
                NetPosition position = (NetPosition) allPositions.get(i);
                Contract contract = position.getInstrument();
                // The watched contract is always included. Other contracts are included only if
                // they are options the filter accepts; non-option contracts are dropped.
                if (contract.equals(this.contract))
                    positions.add(new WhatIfPosition(position));
                else if (factory.isOption(contract)) {
                    ContractDetails details = factory.asOption(contract);
                    if (filter.accepts(details))
                        positions.add(new WhatIfPosition(position));
                }
            }
            //-- sort the result
            Sorter.sort(positions, new PositionComparator(this));
        }
        // -- catch all exception
        catch (Throwable th) {
            // Errors are reported and swallowed, so refresh still notifies listeners with whatever
            // was collected.
            ErrorReporter.report(th, getClass(), "WIC: build positions set");
        }
    }

    /**
     * Refreshes positions shown by this watcher and notifies listeners.
     **/
    final void refresh() {
        // Reloading comes before notifying, so listeners read the new set.
        reloadPositions();
        notifyListeners();
    }

    /**
     * Adds a listener to this watcher. Listeners are notified every time the
     * position set is refreshed.
     **/
    public void addListener(PositionListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the specified listener from this watcher. This listener will no
     * longer be notified after this method call.
     **/
    public void removeListener(PositionListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Notifies all listeners by calling their
     * <code>onPositionsChanged()</code> method.
     **/
    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++)
            ((PositionListener) listeners.get(i)).onPositionsChanged();
    }
}
