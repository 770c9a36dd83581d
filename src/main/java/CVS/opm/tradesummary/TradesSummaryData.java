/*
 * Supplies the fills and open positions shown for one account, loaded lazily. Each list has a
 * stale flag that is set at construction and by markStale(). getFills() and getOpenPositions()
 * reload a stale list while holding that list's own lock, then return a view of it. When built
 * from a FillSource, data comes from a frozen SummarySnapshot. Without one, it is read live from
 * the OrderEntryAPI order book and positions for the account. With differential spread fills
 * enabled, electronic snapshot fills are replaced by the live fills of the account at the same
 * venue.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.util.ErrorReporter;

import java.util.HashSet;

public class TradesSummaryData extends LifecycleObject {
    private AccountDescription account;
    /**
     * Null when no FillSource was given; the load methods then read live API data for the account
     * instead.
     */
    private SummarySnapshot snapshot;
    private ObjectList fills;
    private ObjectList openPositions;
    /**
     * Guarded by the fills list's monitor. true means the next getFills() reloads.
     */
    private boolean fillsStale;
    /**
     * Guarded by the openPositions list's monitor, in the same way.
     */
    private boolean openPositionsStale;
    /**
     * Kept only to be returned by getContext().
     */
    private CurrencyCode context;

    public TradesSummaryData(AccountDescription account, CurrencyCode context, FillSource fillSource) {
        this.account = account;
        this.context = context;
        if (fillSource != null) {
            this.snapshot = new SummarySnapshot(fillSource);
        }
        this.fills = new ObjectList();
        this.openPositions = new ObjectList();
        // Both lists start stale, so the first getter call loads them.
        this.fillsStale = true;
        this.openPositionsStale = true;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // The snapshot exists only when a FillSource was passed in.
        Object object = this.snapshot;
        if (object != null) {
            this.snapshot.release();
        }
        this.openPositions.release();
        this.fills.release();
        this.account = null;
        super.release();
    }

    /**
     * Sets each flag under the lock its getter uses, so a load already running finishes first and
     * the next getter call loads again. Does nothing once released.
     */
    public void markStale() {
        Object object;
        if (this.isReleased2()) {
            return;
        }
        ObjectList objectList = this.fills;
        synchronized (objectList) {
            this.fillsStale = true;
        }
        object = this.openPositions;
        synchronized (object) {
            this.openPositionsStale = true;
        }
    }

    public ObjectListView getFills() {
        ObjectListView objectListView;
        ObjectList objectList = this.fills;
        synchronized (objectList) {
            if (this.fillsStale) {
                // The flag is cleared before loading. Because loadFills() catches its own
                // exceptions, a failed load is not retried until markStale() is called.
                this.fillsStale = false;
                this.loadFills();
            }
            objectListView = this.fills.getView();
        }
        return objectListView;
    }

    public ObjectListView getOpenPositions() {
        ObjectListView objectListView;
        ObjectList objectList = this.openPositions;
        synchronized (objectList) {
            if (this.openPositionsStale) {
                this.openPositionsStale = false;
                this.loadOpenPositions();
            }
            objectListView = this.openPositions.getView();
        }
        return objectListView;
    }

    private void loadFills() {
        try {
            // Cleared first, so after an exception the list holds only what was added before the
            // failure.
            this.fills.clear();
            // Live path: fills are built into a temporary list, copied, and the temporary list is
            // released.
            if (this.snapshot == null) {
                ObjectList objectList;
                if (this.account != null) {
                    objectList = this.buildFills(this.account);
                    this.fills.addAll(objectList.getView());
                    objectList.release();
                }
            } else {
                ObjectListView objectListView = this.snapshot.getFills();
                if (objectListView != null) {
                    if (OrderEntrySettings.getInstance().showDifferentialSpreadFills()) {
                        // electronic fills are replaced by the account's fills with the same venue
                        ObjectList objectList = null;
                        // Example: snapshot [A manual, B electronic at venue X, C electronic with
                        // no venue] and live fills [D at X, E at Y] give [A, D].
                        for (int i = 0; i < objectListView.size(); ++i) {
                            FilledOrder filledOrder = (FilledOrder)objectListView.get(i);
                            // Fills that are not electronic are kept as they are.
                            if (!filledOrder.isElectronic()) {
                                this.fills.add(filledOrder);
                                continue;
                            }
                            String string = filledOrder.getVenue2();
                            // An electronic fill with no venue is dropped.
                            if (string == null) continue;
                            // Live fills are built at most once, only when the first electronic
                            // fill with a venue is reached, and then reused.
                            if (objectList == null && this.account != null) {
                                objectList = this.buildFills(this.account);
                            }
                            // Without an account there are no live fills, so electronic fills are
                            // dropped.
                            if (objectList == null) continue;
                            for (int i2 = 0; i2 < objectList.size(); ++i2) {
                                FilledOrder filledOrder2 = (FilledOrder)objectList.get(i2);
                                String string2 = filledOrder2.getVenue2();
                                if (string2 == null || !string2.equals(string)) continue;
                                this.fills.add(filledOrder2);
                            }
                        }
                        // The temporary live list is released only if it was built.
                        if (objectList != null) {
                            objectList.release();
                        }
                    } else {
                        // With the setting off, snapshot fills are copied unchanged.
                        this.fills.addAll(objectListView);
                    }
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "OPM - trades summary - build intraday fills data");
        }
    }

    /**
     * Same pattern as loadFills(), but snapshot open positions are copied with no venue
     * substitution. The flag is cleared by the caller before this runs, so a failure is not
     * retried.
     */
    private void loadOpenPositions() {
        try {
            this.openPositions.clear();
            if (this.snapshot == null) {
                ObjectList objectList;
                if (this.account != null) {
                    objectList = this.buildOpenPositions(this.account);
                    this.openPositions.addAll(objectList.getView());
                    objectList.release();
                }
            } else {
                ObjectListView objectListView = this.snapshot.getSnapshot();
                if (objectListView != null) {
                    this.openPositions.addAll(objectListView);
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "OPM - trades summary - build open positions data");
        }
    }

    /**
     * Collects the account's order-book entries that have a price, keeping the first entry for
     * each order id. Entries with a null price are skipped before their id is recorded, so they do
     * not block a later priced entry with the same id. Example: [id1, id1, id2 with no price, id2]
     * gives [id1, id2]. Returns an empty list, never null, when the API or account is missing or
     * the read fails. The caller owns and releases the result.
     */
    private ObjectList buildFills(AccountDescription accountDescription) {
        ObjectList objectList = new ObjectList();
        HashSet<String> hashSet = new HashSet<String>();
        try {
            OrderEntryAPI oMSAPI = OrderEntryAPI.getInstance();
            if (oMSAPI != null && accountDescription != null) {
                ObjectListView objectListView = oMSAPI.getOrderBookSnapshot(accountDescription.getDescriptor());
                if (objectListView != null) {
                    // Holds the backing list's monitor while reading size and elements.
                    synchronized (objectListView.getList()) {
                        objectList.ensureCapacity(objectListView.size());
                        // each order id is taken once
                        for (int i = 0; i < objectListView.size(); ++i) {
                            String string;
                            // Every order-book entry is cast to FilledOrder.
                            FilledOrder filledOrder = (FilledOrder)objectListView.get(i);
                            if (filledOrder.getPrice() == null || hashSet.contains(string = filledOrder.getOrderIdValue())) continue;
                            hashSet.add(string);
                            objectList.add(filledOrder);
                        }
                    }
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "OPM - trades summary - get fills from API");
        }
        hashSet.clear();
        return objectList;
    }

    /**
     * For each account position that has a price, collects its snapshot entries of kind OPEN as
     * OpenOrders. The position snapshot's backing list is locked while it is read. On failure the
     * entries gathered so far are returned and the error is reported. The caller releases the
     * result.
     */
    private ObjectList buildOpenPositions(AccountDescription accountDescription) {
        ObjectList objectList = new ObjectList();
        try {
            OrderEntryAPI oMSAPI = OrderEntryAPI.getInstance();
            if (oMSAPI != null && accountDescription != null) {
                ObjectListView objectListView = oMSAPI.getPositions(accountDescription.getDescriptor(), accountDescription.getDescriptor().getSource());
                if (objectListView != null) {
                    for (int i = 0; i < objectListView.size(); ++i) {
                        NetPosition netPosition = (NetPosition)objectListView.get(i);
                        if (netPosition.getPrice() == null) continue;
                        ObjectListView objectListView2 = netPosition.getPositionSnapshot();
                        if (objectListView2 == null) continue;
                        synchronized (objectListView2.getList()) {
                            for (int i2 = 0; i2 < objectListView2.size(); ++i2) {
                                OrderEntry orderEntry = (OrderEntry)objectListView2.get(i2);
                                if (orderEntry.getOrderKind() != OrderKind.OPEN) continue;
                                objectList.add((OpenOrder)orderEntry);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "OPM - trades summary - get open positions from API");
        }
        return objectList;
    }

    public CurrencyCode getContext() {
        return this.context;
    }
}
