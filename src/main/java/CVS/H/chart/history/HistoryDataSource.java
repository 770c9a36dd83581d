/*
 * Presents a stored history entry as a TradingDataSource for replay, so code written against live
 * trading can read account and position data from a finished run. Every order operation returns
 * null and listener registration does nothing; only the account, the working-order view and the
 * net position return data. The net position is rebuilt once from the positions stored for the
 * entry and cached until release.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.H.a.quote.OrderListener;
import CVS.H.a.quote.TradingDataSource;
import CVS.H.order.bridge.Initiator;
import CVS.H.order.bridge.PositionWrapper;
import CVS.H.order.bridge.PositionsSet;
import CVS.r.order.MultiLegOrder;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;

/**
 * Description: read-only data source backed by a history entry
 */

public class HistoryDataSource extends LifecycleObject implements TradingDataSource {

    /**
     * The entry is shared with its HistorySession and the HistoryManager, so release drops this
     * reference without releasing the entry.
     */
    private HistoryEntry entry;

    private ObjectList entries;
    /**
     * Volatile so the double-checked build in getNetPosition publishes a fully refreshed position
     * to other threads.
     */
    private volatile NetPosition session;

    public HistoryDataSource(HistoryEntry entry) {
        this.entry = entry;
    }

    /**
     * Releases the objects this source owns, the working-order list and the cached net position,
     * and returns early on a second call.
     */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        if (entries != null) {
            entries.release();
            entries = null;
        }
        if (session != null) {
            session.release();
            session = null;
        }
        entry = null;
        super.release();
    }

    public AccountDescription getAccount() {
        HistoryEntry entry = this.entry;
        // Reads the AccountDescription from the entry's RunInfo, loading the descriptor from the
        // store on first use; after release it returns null.
        return entry == null ? null : entry.getDescriptor().getDescriptor();
    }

    @Override
    public ObjectListView getWorkingOrders() {
        ObjectList entries = this.entries;
        // Returns null whenever no working-order list is held.
        return entries == null ? null : entries.getView();
    }

    @Override
    public CVSOrder getOrder(String clientId) {
        return null;
    }

    // Lazily rebuilds the net position from the stored positions
    @Override
    public NetPosition getNetPosition(Contract instrument) {
        if (session == null) {
            synchronized (this) {
                if (session == null) {
                    // Built from the account descriptor and a profit engine for the given
                    // instrument; once cached, later calls return the same position whatever
                    // instrument they pass.
                    NetPosition built = new NetPosition(this.getAccount().getDescriptor(), new ContractProfitEngine(instrument));

                    PositionsSet positions = entry.getPositionsList();
                    if (positions != null) {
                        for (int i = 0; i < positions.positionsNr(); i++) {
                            PositionWrapper position = (PositionWrapper) positions.positionAt(i);
                            // Each stored position contributes its account object to the net
                            // position's order set, in stored order.
                            built.getPosition().addOrder(position.getAccount());
                        }
                        // The positions set is freshly loaded from the store by the entry, so it
                        // is released here once copied.
                        positions.release();
                    }
                    // Refresh runs before the position is published to the field, so no caller
                    // sees it half built.
                    built.refresh();
                    session = built;
                }
            }
        }
        return session;
    }

    @Override
    public OrderPlacedInfo placeOrder(MultiLegOrder order, Initiator reason) {
        return null;
    }

    @Override
    public OrderReplacedInfo replaceOrder(CVSOrder oldOrder, MultiLegOrder newOrder, Initiator reason) {
        return null;
    }

    @Override
    public OrderIdentity cancelOrder(CVSOrder order, Initiator reason) {
        return null;
    }

    @Override
    public void addOrderListener(OrderListener listener) {
    }

    @Override
    public void removeOrderListener(OrderListener listener) {
    }
}
