/*
 * Holds the flat list of rows the positions table shows for one account. rebuildForAccount
 * discards the old rows, but only for accounts whose descriptor reports the QOR feed source does
 * it then group entries by contract into static net positions with a fresh quote. The entries are
 * open orders from each net position's snapshot and the order book snapshot. It appends one
 * expanded node per supported position, each followed by its children. Expansion state is kept per
 * node, refresh re-flattens the kept nodes after it changes, and rows is locked during clearing
 * and refresh.
 */
package CVS.openpositions;

import CVS.LifecycleObject;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.MessageView;
import CVS.order.FeedSource;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServiceLocator;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.PriceSnapshot;
import CVS.orderentry2.StaticNetPosition;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.util.ErrorReporter;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class PositionsTableData extends LifecycleObject {

    private AccountDescription account;
    /**
     * Display order is each node followed directly by its children when expanded, so row indexes
     * map straight to table rows.
     */
    private ObjectList rows;
    private int groupDepth = 4;
    private NodeExpansionState expansionState;

    private ObjectList openGroups; // static net positions grouping open orders and book positions by contract

    PositionsTableData(AccountDescription account, int groupIndent) {
        // A non-positive indent falls back to 4, so 0 and -2 both give 4.
        groupDepth = (groupIndent > 0) ? groupIndent : 4;
        rows = new ObjectList();
        this.account = account;
        expansionState = new NodeExpansionState();
        // With a null account this only clears, leaving an empty list.
        rebuildForAccount(account);
    }

    @Override
    public void release() {
        // Guards against a second release, which would release the expansion state twice.
        if (isReleased2()) {
            return;
        }

        try {
            clearRows();
            expansionState.release();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OpenPositionsTableData.release()");
        }

        account = null;

        super.release();
    }

    /**
     * Resets all expansion state and releases only the NetPositionNode rows before emptying the
     * list. It then releases each static net position and the list that holds them.
     */
    void clearRows() {
        expansionState.clear();

        if (rows != null && rows.size() > 0) {
            // Holds the same rows lock that refresh takes.
            synchronized (rows) {
                for (PositionRow row : (Iterable<PositionRow>) rows) {
                    if (row instanceof NetPositionNode) {
                        ((NetPositionNode) row).release();
                    }
                }

                rows.clear();
            }
        }

        // release the static net positions built for the account
        if (openGroups != null) {
            for (StaticNetPosition staticNetPosition : (Iterable<StaticNetPosition>) openGroups) {
                staticNetPosition.release();
            }
            openGroups.release();
            openGroups = null;
        }

    }

    /**
     * Records the account, clears and repopulates. Any exception is reported and leaves whatever
     * rows were added before it.
     */
    void rebuildForAccount(AccountDescription account) {
        this.account = account;
        try {
            clearRows();
            if (account != null) {
                MessageView descriptor = account.getDescriptor();
                AccountSettings settings = account.getSettings();
                // Other feed sources, or a missing descriptor, leave the table empty.
                if (descriptor != null && descriptor.getAccount() == FeedSource.QOR) {
                    // build the list of open position groups for this account
                    openGroups = buildGroups(descriptor, settings);
                    if (openGroups != null) {
                        appendNetPositions(openGroups.getView());
                    }
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OpenPositionsDialog - TableData - rebuildForAccount()");
        }
    }

    /**
     * For each contract, collects the OPEN entries from each supported net position's snapshot
     * plus every supported entry of the order book snapshot. It then wraps each contract's list in
     * a StaticNetPosition with a quote taken now. It returns null instead of an empty list when
     * nothing qualifies.
     */
    private ObjectList buildGroups(MessageView descriptor, AccountSettings settings) {

        // fetch list of all net positions for this account
        ObjectListView netPositions = OrderEntryAPI.getInstance().getPositions(descriptor, descriptor.getSource());

        // establish what adapter features the current login supports (used to filter supported positions and book orders)
        AdapterFeatures adapterFeatures = OrderEntryAPI.getInstance().getBookFor(settings).getFeatures();

        // build up the map using the comparator so it's in order from the start
        TreeMap positionsByPriceLevel = new TreeMap(new PositionKeyComparator());  // keyed by contract

        // iterate over collection of net positions
        for (NetPosition netPos : (Iterable<NetPosition>) netPositions) {
            if (netPos != null && netPos.getPrice() != null) {
                if (adapterFeatures.isOpenClosePositionTypeSupportedFor(netPos.getPrice())) {
                    // only add supported positions
                    ObjectListView openOrders = netPos.getPositionSnapshot();

                    if (openOrders != null && openOrders.size() > 0) {
                        // iterate over positions snapshot list
                        for (OrderEntry openOrder : (Iterable<OrderEntry>) openOrders) {
                            // Other kinds in the snapshot are skipped; the order book entries
                            // below are not filtered by kind.
                            if (openOrder.getOrderKind() == OrderKind.OPEN) {
                                // filter for open positions only
                                ObjectList children = (ObjectList) positionsByPriceLevel.get(openOrder.getPrice());
                                // The first entry for a contract creates its list and later ones
                                // append to it, so a contract with three qualifying entries ends
                                // with one list of three.
                                if (children == null) {
                                    children = new ObjectList();
                                    positionsByPriceLevel.put(openOrder.getPrice(), children);
                                }
                                children.add(openOrder);
                            }
                        }
                    }
                }
            }
        }

        ObjectListView positions = OrderEntryAPI.getInstance().getOrderBookSnapshot(descriptor);

        if (positions != null && positions.size() > 0) {
            // iterate over positions snapshot list
            for (FilledOrder position : (Iterable<FilledOrder>) positions) {
                if (position != null && position.getPrice() != null) {
                    if (adapterFeatures.isOpenClosePositionTypeSupportedFor(position.getPrice())) {
                        // only add supported positions
                        ObjectList children = (ObjectList) positionsByPriceLevel.get(position.getPrice());
                        if (children == null) {
                            children = new ObjectList();
                            positionsByPriceLevel.put(position.getPrice(), children);
                        }
                        children.add(position);
                    }
                }
            }
        }

        // wrap up in static net positions
        ObjectList staticNetPositions = null;

        if (positionsByPriceLevel.size() > 0) {
            QuotesApi postman = ServiceLocator.getInstance().getQuoteHandler();

            staticNetPositions = new ObjectList(positionsByPriceLevel.size());

            Set keys = positionsByPriceLevel.entrySet();
            for (Object key1 : keys) {
                Map.Entry entry = (Map.Entry) key1;

                // create a price snapshot
                PriceSnapshot priceSnapshot = new PriceSnapshot((Contract) entry.getKey());

                // When no quote comes back, the price snapshot is left as it was constructed.
                QuoteModel quote = postman.snapshotQuoteNow((Contract) entry.getKey(), BidAskMode.NO_BID_ASK);
                if (quote != null) {
                    priceSnapshot.update(quote);
                }

                // Each group yields one static net position built from the descriptor, the
                // contract and a view of that contract's entries.
                staticNetPositions.add(new StaticNetPosition(descriptor, (Contract) entry.getKey(), ((ObjectList) entry.getValue()).getView(), priceSnapshot));

                ((ObjectList) entry.getValue()).release();
            }

            positionsByPriceLevel.clear();
        }

        // staticNetPositions is non-null only when the map had entries, so an empty map leads to
        // null here.
        if (staticNetPositions != null && staticNetPositions.size() > 0) {
            return staticNetPositions;
        }
        else {
            return null;
        }
    }

    /**
     * Turns each supported net position into a NetPositionNode and marks it expanded before
     * appendRow, so its children are listed right after it. Null or empty input adds nothing.
     */
    private void appendNetPositions(ObjectListView using) {
        if (using != null && using.size() > 0) {
            try {
                // Only reached from rebuildForAccount after its null check, so account is set
                // here.
                AdapterFeatures features = OrderEntryAPI.getInstance().getBookFor(account.getSettings()).getFeatures();
                for (NetPosition netPos : (Iterable<NetPosition>) using) {
                    if (netPos != null && netPos.getPrice() != null) {
                        if (features.isOpenClosePositionTypeSupportedFor(netPos.getPrice())) {
                            NetPositionNode pn = new NetPositionNode(netPos, groupDepth);
                            expansionState.setExpanded(pn, true);
                            appendRow(pn);
                        }
                    }
                }
            }
            catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "OpenPositionsDialog - TableData - append net positions");
            }
        }
    }

    /**
     * Appends depth-first: a node with two children adds three rows when expanded and one when
     * collapsed, and nested nodes repeat this for their own children.
     */
    private void appendRow(PositionRow row) {
        if (row == null) {
            return;
        }

        try {
            rows.add(row);

            if (row instanceof PositionNode) {
                PositionNode pn = (PositionNode) row;
                if (expansionState.isExpanded(pn)) {
                    ObjectListView kids = pn.getChildren();
                    for (int i = 0; i < kids.size(); ++i) {
                        appendRow((PositionRow) kids.get(i));
                    }
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OpenPositionsDialog - TableData - append row");
        }
    }

    /**
     * Keeps only the NetPositionNode rows, empties the list and re-appends them with their current
     * expansion state. It runs after an expand or collapse through the table model's refresh.
     */
    public void refresh() {
        if (rows != null && rows.size() > 0) {
            synchronized (rows) {
                // save top-level rows (positions) to keep
                ObjectList toKeep = new ObjectList();

                for (PositionRow row : (Iterable<PositionRow>) rows) {
                    if (row instanceof NetPositionNode) {
                        toKeep.add((NetPositionNode) row);
                    }
                }

                rows.clear();

                for (NetPositionNode row : (Iterable<NetPositionNode>) toKeep) {
                    appendRow(row);
                }

                toKeep.release();
            }
        }
    }

    int rowCount() {
        if (rows != null) {
            return rows.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Indexes straight into the flat list, so the index has to be within rowCount.
     */
    PositionRow rowAt(int rowIndex) {
        if (rows != null) {
            return (PositionRow) rows.get(rowIndex);
        }
        else {
            return null;
        }
    }

    /**
     * Returns null when there is no row; otherwise it returns the row's own text for that column
     * identifier.
     */
    String valueAt(int rowIndex, String columnName) {
        PositionRow row = rowAt(rowIndex);
        if (row != null) {
            return row.getValue(columnName);
        }
        else {
            return null;
        }
    }

    /**
     * Reads and writes go to the NodeExpansionState kept here, which clearRows resets.
     */
    public boolean isExpanded(PositionNode pNetRow) {
        return expansionState.isExpanded(pNetRow);
    }

    public void setExpanded(PositionNode pNetRow, boolean expand) {
        expansionState.setExpanded(pNetRow, expand);
    }

}
