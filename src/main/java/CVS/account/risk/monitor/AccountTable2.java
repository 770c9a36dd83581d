/*
 * Builds the visible account rows from a pooled account source. refreshRows wraps each matching
 * account, either as a group row or as its flattened children. It then runs the rows through the
 * filters manager and filterRows, sorts them, releases the previous lists and notifies
 * RowListeners. Source, registry and filter-reset events come back in through small listener
 * objects that call onAccounts*, onAccountChanged and reload. While updates are disabled, those
 * events only set updatePending, and enableUpdates later starts a background refresh. release is
 * guarded by isReleased2, so it tears everything down once.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.SortOrder3;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.G.f.c.expression.Variable;

import java.util.Vector;

/**
 * Table data for the account risk monitor. It builds DataRow rows from a pooled account
 * source, filters and sorts them, and notifies RowListeners. Errors in each operation are reported
 * through ErrorReporter, never thrown.
 */
class AccountTable2 extends LifecycleObject {
    private AccountRiskFiltersManager rowCache;
    private ArmAccountList accountSource;
    private RiskMonitorRowComparator defaultSortOrder;
    private RiskMonitorRowComparator sortOrder;
    /**
     * When false, account events skip refreshing and only set updatePending.
     */
    private boolean updatesEnabled;
    /**
     * Set by deferred events; enableUpdates clears it and decides whether a background refresh is
     * needed.
     */
    private boolean updatePending;
    /**
     * Set by applySettings. When true, group accounts become GroupAttributes rows; when false,
     * groups are replaced by their matching children.
     */
    private boolean grouped;
    private DeviationsManager columnState;
    private ArmAccountFilter filter;
    private CurrencyCode currency;
    /**
     * Groups whose matching children filterRows inserts as AccountGroupRecord rows after the group
     * row.
     */
    private GroupIdSet selection;
    AccountColumnModel context;
    private AccountEventListener accountListener;
    private AccountValueTracker accountChangeTracker;
    private CacheChangeListener cacheListener;
    private LegQuote exporter;
    private AccountLoadTracker accountRegistry;
    private ArmRecalcQueue modifiedRows;
    private ProgressTracker uiListener;
    private ObjectList listeners;
    /**
     * Current visible rows. The field is null until the first refresh, and each refresh replaces
     * the whole list; code iterating it synchronizes on the list itself.
     */
    ObjectList rows;
    private Indicator2 sourceListener;
    private HighlightRules tableHandler;

    /**
     * Helpers are built in a fixed order. If any step throws, the error is reported and every
     * later field stays null, so later calls that use those fields fail inside their own try
     * blocks and are reported.
     */
    public AccountTable2(AccountColumnModel context) {
        this.context = context;

        try {
            currency = CurrencyCode.USD;
            cacheListener = new CacheChangeListener(this);
            rowCache = new AccountRiskFiltersManager(context);
            rowCache.getFilters().addListener(cacheListener);
            updatesEnabled = true;
            listeners = new ObjectList(1);
            columnState = new DeviationsManager();
            modifiedRows = new ArmRecalcQueue();
            filter = new ArmAccountFilter();
            // Ascending by the "Account" column. setSortOrder falls back to this order when given
            // null.
            defaultSortOrder = new RiskMonitorRowComparator("Account", null, null, SortOrder3.ASCENDING, null, null, this.context);
            sortOrder = defaultSortOrder;
            selection = new GroupIdSet();
            accountChangeTracker = new AccountValueTracker();
            accountRegistry = new AccountLoadTracker();
            accountListener = new AccountEventListener(this);
            accountRegistry.addListener(accountListener);
            exporter = new LegQuote(this);
            // The source must exist before sourceListener can attach to it; releaseSource later
            // returns the pooled list.
            accountSource = this.createSource();
            sourceListener = new Indicator2(this);
            accountSource.addListener(sourceListener);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - init table data");
        }

    }

    @Override
    public void release() {
        // A second call does nothing because the released flag is checked first.
        if (!super.isReleased2()) {
            try {
                // Listeners are detached before the source is released, so teardown happens
                // without source callbacks still registered.
                accountSource.removeListener(sourceListener);
                sourceListener = null;
                accountSource.removeListener(tableHandler);
                tableHandler = null;
                this.releaseSource(accountSource);
                exporter.markFinished();
                accountRegistry.removeListener(accountListener);
                accountRegistry.release();
                accountListener = null;
                accountChangeTracker.release();
                selection.release();
                filter.release();
                modifiedRows.release();
                columnState.release();
                listeners.release();
                // Rows are created and owned by this table, so each one is released before the
                // list itself.
                if (rows != null) {
                    synchronized (rows) {
                        for (int i = 0; i < rows.size(); ++i) {
                            ((DataRow) rows.get(i)).release();
                        }

                        rows.release();
                    }
                }

                listeners.release();
                rowCache.getFilters().removeListener(cacheListener);
                rowCache.reset();
                cacheListener = null;
                context = null;
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "ARM - release table data");
            }

            // Runs even when the cleanup above threw and was reported.
            super.release();
        }
    }

    /**
     * Takes a list from AccountListPool and wraps it in AlertsModel; releaseSource depends on this
     * exact wrapping.
     */
    private ArmAccountList createSource() {
        ArmAccountList source = AccountListPool.acquire();
        return new AlertsModel(source);
    }

    /**
     * The cast is valid only for lists made by createSource. The inner pooled list goes back to
     * the pool before the wrapper is released.
     */
    private void releaseSource(ArmAccountList source) {
        AlertsModel model = (AlertsModel) source;
        AccountListPool.release(model.getSource());
        model.release();
    }

    public AccountRiskFiltersManager getRowCache() {
        return rowCache;
    }

    /**
     * A null order restores the default. Current rows are sorted in place, then fully rebuilt by
     * refreshRows, which sorts again in filterRows.
     */
    public void setSortOrder(RiskMonitorRowComparator order) {
        try {
            if (order == null) {
                sortOrder = defaultSortOrder;
            } else {
                sortOrder = order;
            }

            if (rows != null) {
                Sorter.sort(rows, sortOrder);
                this.refreshRows();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - sort table data");
        }

    }

    public int getRowCount() {
        // The field is read once, so a refresh swapping the list cannot change what is checked and
        // what is measured.
        ObjectList rows = this.rows;
        return rows == null ? 0 : rows.size();
    }

    /**
     * Returns null when there are no rows. An out-of-range index throws inside the try, is
     * reported, and also yields null.
     */
    public DataRow getRow(int index) {
        try {
            ObjectList rows = this.rows;
            if (rows != null && rows.size() != 0) {
                return (DataRow) rows.get(index);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - get row from table data");
        }

        return null;
    }

    /**
     * Matches by object identity, not equality. Returns -1 when the account has no row or an error
     * occurs; the scan is linear in the row count.
     */
    public int indexOfRow(AccountRiskData account) {
        try {
            ObjectList rows = this.rows;
            if (rows == null || rows.size() == 0) {
                return -1;
            }

            synchronized (rows) {
                for (int i = 0; i < rows.size(); ++i) {
                    if (((DataRow) rows.get(i)).getAccount() == account) {
                        return i;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - get row index in table data");
        }

        return -1;
    }

    /**
     * Rebuilds everything from the source on every call. It wraps matching accounts, runs the
     * expression filters, re-applies the account filter and sorting, swaps in the new lists,
     * releases the old ones and fires onRowsReloaded.
     */
    final void refreshRows() {
        try {
            ObjectList previousRows = this.rows;
            ObjectList oldRoot = rowCache.getRootNode();
            AccountColumnModel context = this.context;
            ObjectList rowsToFilter = new ObjectList(accountSource.size());

            for (int i = 0; i < accountSource.size(); ++i) {
                AccountRiskData account = accountSource.getAccount(i);
                if (account != null) {
                    // In grouped mode, each account or group that passes the filter becomes one
                    // row; children are added later by filterRows, and only for selected groups.
                    if (grouped) {
                        if (filter.matches(account)) {
                            if (account instanceof GroupRow) {
                                GroupRow groupRow = (GroupRow) account;
                                rowsToFilter.add(new GroupAttributes(groupRow, currency, context));
                            } else {
                                rowsToFilter.add(new DataRow(account, currency, context));
                            }
                        }
                    } else if (account instanceof GroupRow) {
                        GroupRow groupRow = (GroupRow) account;
                        ObjectListView children = groupRow.getChildren();

                        for (int j = 0; j < children.size(); ++j) {
                            AccountRiskData child = (AccountRiskData) children.get(j);
                            if (child != null && filter.matches(child)) {
                                rowsToFilter.add(new DataRow(child, currency, context));
                            }
                        }
                    } else if (filter.matches(account)) {
                        rowsToFilter.add(new DataRow(account, currency, context));
                    }
                }
            }

            // True when any filter variable refers to a deviation column or to WorstLoss
            boolean usesDeviation = false;
            Vector variables = rowCache.getFilters().getVariables();
            if (variables != null) {
                for (Object o : variables) {
                    Variable var = (Variable) o;
                    // Filter variables are column headers, so each is mapped to a column
                    // identifier before the deviation check.
                    String columnName = context.getIdentifierByHeader(var.toString());
                    if (columnName != null && (context.isDeviationColumn(columnName) || columnName.equals("WorstLoss"))) {
                        usesDeviation = true;
                        break;
                    }
                }
            }

            // The branches differ only in that the deviation branch points columnState at all
            // candidate rows before filtering. Both then point it at the final rows.
            if (usesDeviation) {
                columnState.setActiveRows(rowsToFilter.getView());
                // The candidate list becomes the new root node; the next refresh retrieves it as
                // oldRoot and releases it.
                rowCache.setRootNode(rowsToFilter);
                ObjectList filtered = rowCache.filter((Iterable) rowsToFilter);
                rowCache.addFilters(rowsToFilter);
                this.rows = filterRows(filtered);
                // filterRows copies the rows into a new list, so the intermediate filter result
                // can be released here.
                filtered.release();
                columnState.setActiveRows(this.rows.getView());
            } else {
                rowCache.setRootNode(rowsToFilter);
                ObjectList filtered = rowCache.filter((Iterable) rowsToFilter);
                rowCache.addFilters(rowsToFilter);
                this.rows = filterRows(filtered);
                filtered.release();
                columnState.setActiveRows(this.rows.getView());
            }

            // The previous candidate list and its rows are released only after the new lists are
            // installed.
            synchronized (oldRoot) {
                for (int i = 0; i < oldRoot.size(); ++i) {
                    ((DataRow) oldRoot.get(i)).release();
                }

                oldRoot.release();
            }

            // Null on the first refresh, when no visible list exists yet.
            if (previousRows != null) {
                synchronized (previousRows) {
                    for (int i = 0; i < previousRows.size(); ++i) {
                        ((DataRow) previousRows.get(i)).release();
                    }

                    previousRows.release();
                }
            }

            // Listeners are notified only after this.rows already refers to the new list.
            this.fireRowsChanged();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - update rows in table data");
        }

    }

    /**
     * Applies the account filter again to each row. For a GroupAttributes row whose group is
     * selected, it appends a record for each matching child. Example: a selected group with
     * children A and B, only A matching, yields the group row plus one AccountGroupRecord. If an
     * error occurs partway, the partial result is still sorted and returned.
     */
    private ObjectList filterRows(ObjectList source) {
        if (source == null) {
            return null;
        } else {
            ObjectList result = new ObjectList(source.size());

            try {
                for (int i = 0; i < source.size(); ++i) {
                    DataRow row = (DataRow) source.get(i);
                    if (filter.matches(row.getAccount())) {
                        result.add(row);
                        if (row instanceof GroupAttributes) {
                            GroupAttributes parentWrapper = (GroupAttributes) row;
                            GroupRow groupRow = (GroupRow) parentWrapper.getAccount();
                            if (this.containsGroup(groupRow)) {
                                ObjectListView children = groupRow.getChildren();

                                for (int j = 0; j < children.size(); ++j) {
                                    AccountRiskData child = (AccountRiskData) children.get(j);
                                    if (filter.matches(child)) {
                                        result.add(new AccountGroupRecord(parentWrapper, child, this.context));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "ARM - filter table rows in table data");
            }

            // Rows are sorted with the current order on every rebuild.
            Sorter.sort(result, sortOrder);
            return result;
        }
    }

    /**
     * Returns null unless grouping is on and the row at index wraps a GroupRow.
     */
    public GroupRow getGroupAt(int index) {
        if (!grouped) {
            return null;
        } else {
            DataRow row = this.getRow(index);
            AccountRiskData account = row == null ? null : row.getAccount();
            return account instanceof GroupRow ? (GroupRow) account : null;
        }
    }

    public void addGroup(GroupRow groupRow) {
        // Changing the selection triggers a full rebuild, which adds or removes that group's child
        // rows.
        selection.add(groupRow);
        this.refreshRows();
    }

    public void removeGroup(GroupRow groupRow) {
        selection.remove(groupRow);
        this.refreshRows();
    }

    public boolean containsGroup(GroupRow groupRow) {
        return selection.contains(groupRow);
    }

    /**
     * Entry point for CacheChangeListener when the filters are reset.
     */
    final void reload() {
        this.refreshRows();
    }

    /**
     * The UI listener is notified first and the registry is updated even when updates are
     * disabled; only the refresh is deferred.
     */
    final void onAccountsAdded(ObjectListView accounts) {
        if (uiListener != null) {
            uiListener.accountsAdded(accounts);
        }

        accountRegistry.addAccounts(accounts);
        if (!updatesEnabled) {
            updatePending = true;
        } else {
            // Deactivates the account filter before rebuilding; resetFilter is the call that
            // activates it again.
            filter.deactivate();
            this.refreshRows();
        }
    }

    final void onAccountsRemoved(ObjectListView accounts) {
        if (uiListener != null) {
            uiListener.accountsRemoved(accounts);
        }

        accountRegistry.removeAccounts(accounts);
        if (!updatesEnabled) {
            updatePending = true;
        } else {
            this.refreshRows();
        }
    }

    /**
     * Rebuilds the rows, then checks whether any modified account that still has a row reports a
     * changed value to accountChangeTracker. If one does, every modified account with a row gets
     * its cache cleared and an onRowUpdated event, and the exporter is refreshed.
     */
    final void onAccountsModified(ObjectListView accounts) {
        try {
            if (uiListener != null) {
                uiListener.accountsModified(accounts);
            }

            if (!updatesEnabled) {
                updatePending = true;
                return;
            }

            this.refreshRows();
            boolean changed = false;

            for (int i = 0; i < accounts.size(); ++i) {
                AccountRiskData account = (AccountRiskData) accounts.get(i);
                // Because of short-circuit evaluation, the tracker records values only for
                // accounts present in the table, and the loop stops at the first change found.
                if (this.indexOfRow(account) >= 0 && accountChangeTracker.recordAccountValue(account)) {
                    changed = true;
                    break;
                }
            }

            if (changed) {
                for (int i = 0; i < accounts.size(); ++i) {
                    int row = this.indexOfRow((AccountRiskData) accounts.get(i));
                    if (row >= 0) {
                        DataRow provider = this.getRow(row);
                        if (provider != null) {
                            provider.clearCache();
                            this.fireRowChanged(provider, row);
                        }
                    }
                }

                exporter.refresh();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - accounts modified");
        }

    }

    final void resetFilter() {
        filter.activate();
        this.refreshRows();
    }

    /**
     * Reached through AccountEventListener.onAllAccountsLoaded; the UI listener is notified even
     * when the refresh is deferred.
     */
    final void onAccountsLoaded() {
        if (uiListener != null) {
            uiListener.accountsLoaded();
        }

        try {
            if (!updatesEnabled) {
                updatePending = true;
                return;
            }

            this.refreshRows();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - event: accounts loaded");
        }

    }

    /**
     * Only forwards the single account to the UI listener; it never triggers a rebuild.
     */
    final void onAccountChanged(AccountRiskData account) {
        if (uiListener != null) {
            uiListener.accountLoaded(account);
        }

    }

    /**
     * Does nothing until rows exist and every account has loaded. It queues rows that report a
     * worst loss, flushes the queue, re-sorts in place and fires a reload. Passing force fires the
     * reload even when no row was queued.
     */
    private void updateModifiedRows(boolean force) {
        try {
            if (rows == null) {
                return;
            }

            if (!accountRegistry.allAccountsLoaded()) {
                return;
            }

            boolean changed = false;
            ObjectList rows = this.rows;

            for (int i = 0; i < rows.size(); ++i) {
                DataRow row = (DataRow) rows.get(i);
                if (row != null && row.hasWorstLoss()) {
                    modifiedRows.enqueue(row);
                    changed = true;
                }
            }

            if (changed || force) {
                modifiedRows.flush();
                Sorter.sort(rows, sortOrder);
                this.fireRowsChanged();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - updated modified rows");
        }

    }

    /**
     * Runs only when the request, rows and context are all non-null. Only Exception is caught
     * here, not Throwable.
     */
    final void exportToXls(ExportRequest request) {
        try {
            if (request != null && rows != null && context != null) {
                ExcelExporter excel = new ExcelExporter(request, context, rows);
                excel.export();
                excel.release();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Export to xls file");
        }

    }

    /**
     * Hands the request to the LegQuote helper created in the constructor.
     */
    public void export(ExportRequest request) {
        exporter.export(request);
    }

    /**
     * Acts only on a disabled-to-enabled transition. The pending flag is cleared even when not all
     * accounts have loaded; in that case no refresh starts here, and the later all-loaded event
     * performs it.
     */
    public void enableUpdates() {
        if (!updatesEnabled) {
            try {
                updatesEnabled = true;
                if (updatePending) {
                    updatePending = false;
                    if (accountRegistry.allAccountsLoaded()) {
                        (new RefreshTask2(this, "ARM - update when visible")).start();
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "ARM - enable updates in table data");
            }

        }
    }

    public void disableUpdates() {
        updatesEnabled = false;
    }

    public void addRowListener(RowListener listener) {
        listeners.add(listener);
    }

    public void removeRowListener(RowListener listener) {
        // Removal is by identity, so a listener added twice stays registered once after one
        // removal.
        listeners.removeIdentity(listener);
    }

    /**
     * Called after every full rebuild and after updateModifiedRows re-sorts the rows.
     */
    private void fireRowsChanged() {
        for (int i = 0; i < listeners.size(); ++i) {
            ((RowListener) listeners.get(i)).onRowsReloaded();
        }

    }

    private void fireRowChanged(DataRow row, int index) {
        for (int i = 0; i < listeners.size(); ++i) {
            ((RowListener) listeners.get(i)).onRowUpdated(row, index);
        }

    }

    /**
     * Grouping mode, the filter configuration, the columns and the format settings are all applied
     * before a single rebuild, so rows reflect every change at once.
     */
    public void applySettings(TableSettings settings) {
        try {
            grouped = settings.hasFlag(4L);
            filter.configure(settings.getGroupSettings());
            rowCache.loadColumns();
            columnState.applySettings(settings.getFormatSettings());
            this.refreshRows();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - apply settings to table data");
        }

    }

    public void setUiListener(ProgressTracker listener) {
        uiListener = listener;
    }

    /**
     * The same currency or null is ignored. Otherwise rows are rebuilt, because each row is
     * constructed with the currency.
     */
    public void setCurrency(CurrencyCode newCurrency) {
        try {
            if (currency == newCurrency || newCurrency == null) {
                return;
            }

            currency = newCurrency;
            this.refreshRows();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ARM - set the currency type to table data");
        }

    }

    /**
     * Attaches the handler to the account source when both exist; release detaches it.
     */
    public void setTableHandler(HighlightRules handler) {
        tableHandler = handler;
        if (tableHandler != null && accountSource != null) {
            accountSource.addListener(tableHandler);
        }

    }
}
