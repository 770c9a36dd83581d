/*
 * Batches quote subscription changes for grid rows and applies them on a 400 ms timer. Selection
 * callbacks only record rows into the registered or unregistered tables under a lock. Each timer
 * run moves them into the pending and removed tables, pairs up contracts found in both by handing
 * the old row's data to the new row, subscribes the pending ones and unsubscribes the removed ones
 * through the quote service, then empties the staging tables. Every stage is kept separately for
 * top-of-book and no-bid/ask modes. Batch row changes skip the staging and are subscribed at once.
 */
package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.quotes.BidAskMode;

import CVS.quotes.ServerAPI;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractPartition;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;
import java.util.Vector;

class QuotesMonitor
    extends ScheduledTask
    implements SelectionListener {

    /**
     * Receives each fetched quote and the reset and clear calls that bracket a subscription batch.
     */
    private ExtendedFieldListener listener;
    private ServerAPI quoteService;
    /**
     * Rows selected since the last run, one table per bid/ask mode; filled by onSelect.
     */
    private QuoteTable2 topBidAskRegistered;
    private QuoteTable2 noBidAskRegistered;
    /**
     * Rows deselected since the last run, filled by onDeselect.
     */
    private QuoteTable2 topBidAskUnregistered;
    private QuoteTable2 noBidAskUnregistered;
    /**
     * Rows to subscribe during the current run.
     */
    private QuoteTable2 topBidAskPending;
    private QuoteTable2 noBidAskPending;
    /**
     * Rows to unsubscribe during the current run.
     */
    private QuoteTable2 topBidAskRemoved;
    private QuoteTable2 noBidAskRemoved;
    /**
     * Guards the tables that callbacks write, so selections can be recorded while a run is calling
     * the quote service under the monitor lock.
     */
    private Object lock;
    /**
     * Set when release begins; any later timer run returns without doing work.
     */
    private boolean released;
    /**
     * Console tracing of subscriptions happens only in GUI mode.
     */
    private boolean debugLog;

    public QuotesMonitor(ExtendedFieldListener listener) {
        this.debugLog = CVSApplication.isGuiMode();

        this.listener = listener;

        this.quoteService = ServerAPI.getInstance();

        // These use the constructor that leaves the collections null until the first put.
        this.topBidAskRegistered = new QuoteTable2(this);
        this.noBidAskRegistered = new QuoteTable2(this);

        this.topBidAskUnregistered = new QuoteTable2(this);
        this.noBidAskUnregistered = new QuoteTable2(this);

        this.topBidAskPending = new QuoteTable2(this);
        this.noBidAskPending = new QuoteTable2(this);

        this.topBidAskRemoved = new QuoteTable2(this);
        this.noBidAskRemoved = new QuoteTable2(this);

        this.lock = new Object();

        this.released = false;

        // First run after 400 ms, then every 400 ms.
        TimerRegistry.getInstance().getGroup("QM").attachRepeating(this, 400L, 400L);
    }

    @Override
    public void cancelSafely() {
        if (isCancelled()) {
            return;
        }

        // For any application status other than 2 or 0, the release work is handed to a separate
        // named worker instead of running in the caller.
        if ((CVSApplication.getInstance().getStatus() != 2)
            && (CVSApplication.getInstance().getStatus() != 0)) {
            new ReleaseLaterTask(this, "QuotesMonitor - release later").start();
        } else {
            releaseNow();
        }
    }

    /**
     * Runs one last full pass so queued selections and deselections are still subscribed or
     * unsubscribed before the tables are released.
     */
    final void releaseNow() {
        synchronized (this) {
            // Set first, under the monitor lock, so a timer run waiting for that lock returns
            // without work afterwards.
            this.released = true;

            cancel();

            processAdditions();

            registerPending();

            unregisterPending();

            applyChanges();

            this.topBidAskRegistered.release();
            this.noBidAskRegistered.release();
            this.topBidAskUnregistered.release();
            this.noBidAskUnregistered.release();
            this.topBidAskPending.release();
            this.noBidAskPending.release();
            this.topBidAskRemoved.release();
            this.noBidAskRemoved.release();
            // The listener is dropped only after the final pass, which still calls it.
            this.listener = null;

            super.cancelSafely();
        }
    }

    @Override
    public void execute() {
        // Holding the monitor lock keeps a run from overlapping releaseNow or a batch registration
        // in onRowsChanged.
        synchronized (this) {
            if (this.released) {
                return;
            }

            // Order matters: rows must be staged and paired before subscribing, and the staging
            // tables are emptied only after both service calls.
            processAdditions();

            registerPending();

            unregisterPending();

            applyChanges();
        }
    }

    @Override
    public void onSelect(GridState row, boolean topBidAsk) {
        // Only records the row; the subscription happens on the next timer run, or not at all if
        // the row is deselected first.
        if (this.debugLog) {
            StringBuilder sb = StringBuilderPool.borrow();

            BidAskMode mode = topBidAsk
                ? BidAskMode.TOP_BID_ASK
                : BidAskMode.NO_BID_ASK;

            sb.append("[.]QM:@").append(mode).append(" registering contract:").append(row.getUnderlying());

            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        synchronized (this.lock) {
            if (topBidAsk) {
                // Keyed by the row's contract, so a later row for the same contract replaces the
                // earlier one in the map.
                this.topBidAskRegistered.put(row.getUnderlying(), row);
            } else {
                this.noBidAskRegistered.put(row.getUnderlying(), row);
            }
        }
    }

    @Override
    public void onRowsChanged(Vector rows, boolean topBidAsk, boolean batchRequest) {
        if (rows.size() == 0) {
            return;
        }

        // A batch is subscribed at once under the monitor lock, without waiting for the timer, and
        // is bracketed by the listener's onReset and onClear.
        if (batchRequest) {
            if (this.debugLog) {
                BidAskMode mode = topBidAsk
                    ? BidAskMode.TOP_BID_ASK
                    : BidAskMode.NO_BID_ASK;

                ConsoleLogger.print("[.]QM:@" + mode + " registering contracts:");
                for (int i = 0; i < rows.size(); i++) {
                    if (i > 0) {
                        ConsoleLogger.print(", ");
                    }
                    ConsoleLogger.print(((GridState) rows.elementAt(i)).getUnderlying());
                }
                ConsoleLogger.flushLog();
            }

            synchronized (this) {
                QuoteTable2 table = new QuoteTable2(this, rows.size());
                for (GridState row : (Vector<GridState>) rows) {
                    table.put(row.getUnderlying(), row);
                }
                ExtendedFieldListener listener = this.listener;

                // When the listener is null, as after releaseNow, nothing is subscribed.
                if (listener != null) {
                    listener.onReset();

                    registerBatch(table, topBidAsk);

                    listener.onClear();

                    table.release();
                }
            }
        } else {
            // Rows are queued one at a time; Java locks are reentrant, so onSelect can take the
            // same lock again.
            synchronized (this.lock) {
                for (int i = 0; i < rows.size(); i++) {
                    onSelect((GridState) rows.elementAt(i), topBidAsk);
                }
            }
        }
    }

    private void processAdditions() {
        // Everything here runs under the lock, so callbacks cannot add rows while they are being
        // moved.
        synchronized (this.lock) {
            if (this.topBidAskRegistered.size() > 0) {
                this.topBidAskPending.putAll(this.topBidAskRegistered);
                // Cleared only after its rows are copied, so a selection made in between is not
                // lost.
                this.topBidAskRegistered.clear();
            }
            if (this.noBidAskRegistered.size() > 0) {
                this.noBidAskPending.putAll(this.noBidAskRegistered);
                this.noBidAskRegistered.clear();
            }

            if (this.topBidAskUnregistered.size() > 0) {
                this.topBidAskRemoved.putAll(this.topBidAskUnregistered);
                this.topBidAskUnregistered.clear();
            }
            if (this.noBidAskUnregistered.size() > 0) {
                this.noBidAskRemoved.putAll(this.noBidAskUnregistered);
                this.noBidAskUnregistered.clear();
            }

            // Pairing runs after both moves, so a contract deselected and reselected within one
            // period is matched.
            transferQuotes(this.topBidAskPending, this.topBidAskRemoved);
            transferQuotes(this.noBidAskPending, this.noBidAskRemoved);
        }
    }

    // Contracts that are both pending registration and pending removal keep their
    // subscription; the quote data moves from the removed row to the new one.
    private void transferQuotes(QuoteTable2 toRegister, QuoteTable2 toUnregister) {
        // Example: pending [A, B] and removed [B, C]: B is collected, dropped from both tables and
        // its new row takes the old row's delegate; then A is subscribed and C unsubscribed.
        ObjectListView contractsToRegister = toRegister.getContracts();
        ObjectListView contractsToUnregister = toUnregister.getContracts();

        if ((contractsToRegister == null) || (contractsToUnregister == null)) {
            return;
        }

        ObjectList transferContracts = null;

        // Matches are collected first and removed in a second loop, so the registration list is
        // not changed while it is walked.
        for (int i = 0; i < contractsToRegister.size(); i++) {
            Contract contract = (Contract) contractsToRegister.get(i);

            if (toUnregister.get(contract) != null) {
                if (transferContracts == null) {
                    transferContracts = new ObjectList(1);
                }
                transferContracts.add(contract);
            }
        }

        if (transferContracts == null) {
            return;
        }

        for (int i = 0; i < transferContracts.size(); i++) {
            Contract contract = (Contract) transferContracts.get(i);

            GridState cmRegisterQuote = toRegister.get(contract);
            // A contract whose row lookup returns null in either table is skipped and stays in
            // both tables.
            if (cmRegisterQuote == null) {
                continue;
            }
            GridState cmUnregisterQuote = toUnregister.get(contract);
            if (cmUnregisterQuote == null) {
                continue;
            }
            toRegister.remove(contract);
            toUnregister.remove(contract);
            try {
                // Both rows must be QuoteModel instances. The new row takes the old row's snapshot, so
                // it shows data without a new subscription. A failed cast or copy is reported, and
                // that contract is still dropped from both tables.
                QuoteModel quoteRequestData = (QuoteModel) cmUnregisterQuote;
                QuoteModel quoteData = (QuoteModel) cmRegisterQuote;

                quoteData.setDelegate(quoteRequestData.getDelegate());
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "QM - transfer the API quote");
            }
        }

        // The temporary list exists only when at least one match was found.
        transferContracts.release();
    }

    private void applyChanges() {
        // Emptying after the service calls means each row is handled in one run only; if a fetch
        // throws, execute stops before this point and those rows stay for the next run.
        synchronized (this.lock) {
            if (this.topBidAskPending.size() > 0) {
                this.topBidAskPending.clear();
            }
            if (this.noBidAskPending.size() > 0) {
                this.noBidAskPending.clear();
            }
            if (this.topBidAskRemoved.size() > 0) {
                this.topBidAskRemoved.clear();
            }
            if (this.noBidAskRemoved.size() > 0) {
                this.noBidAskRemoved.clear();
            }
        }
    }

    private void registerPending() {
        // With nothing pending, the listener gets no reset or clear call.
        if ((this.topBidAskPending.size() == 0) && (this.noBidAskPending.size() == 0)) {
            return;
        }

        // One onReset and onClear pair covers both modes; the listener is read without a null
        // check because releaseNow clears it only after its final pass.
        this.listener.onReset();
        if (this.topBidAskPending.size() > 0) {
            registerBatch(this.topBidAskPending, true);
        }
        if (this.noBidAskPending.size() > 0) {
            registerBatch(this.noBidAskPending, false);
        }
        this.listener.onClear();
    }

    /**
     * Splits the contracts into two groups, fetches quotes for each, and for every returned quote
     * whose contract has a row here, hands it to the listener and marks the row registered.
     */
    private void registerBatch(QuoteTable2 quotesTable, boolean useTopBidAsk) {
        ObjectListView contracts = quotesTable.getContracts();

        if ((contracts == null) || (contracts.size() == 0)) {
            return;
        }

        // The first group is fetched in the requested mode; the second is fetched only in
        // top-of-book mode and skipped otherwise.
        ContractPartition partition = new ContractPartition(contracts);

        if (partition.getFirst() != null) {
            if (this.debugLog) {
                BidAskMode mode = useTopBidAsk
                    ? BidAskMode.TOP_BID_ASK
                    : BidAskMode.NO_BID_ASK;

                printList("[..]QM-RT:@" + mode + " registering regular contracts:", partition.getFirst());
            }

            BidAskMode mode = useTopBidAsk
                ? BidAskMode.TOP_BID_ASK
                : BidAskMode.NO_BID_ASK;

            for (CVS.quotes.QuoteModel responseElement : (Iterable<CVS.quotes.QuoteModel>) this.quoteService.getQuoteHandler()
                .fetchQuotes(partition.getFirst(), mode)) {
                try {
                    // Responses are matched back to rows by contract; a response for a contract
                    // without a row in this table is ignored.
                    QuoteModel quote = (QuoteModel) quotesTable.get(responseElement.getUnderlying());
                    if (quote != null) {
                        this.listener.onChangeWith(quote, responseElement);
                        quote.setSelectedItem(LoadState.REGISTERED);
                    }
                } catch (Throwable ex) {
                    // A failure is reported per response, so the rest of the batch still
                    // registers.
                    ErrorReporter.report(ex, getClass(), "register quote:" + responseElement);
                }
            }
        }

        if (partition.getSecond() != null) {
            if (this.debugLog) {
                BidAskMode mode = useTopBidAsk
                    ? BidAskMode.TOP_BID_ASK
                    : BidAskMode.NO_BID_ASK;

                printList("[..]QM-RT:@" + mode + " registering front contracts:", partition.getSecond());
            }
            if (useTopBidAsk) {
                for (CVS.quotes.QuoteModel responseElement : (Iterable<CVS.quotes.QuoteModel>) this.quoteService.getQuoteHandler()
                    .fetchQuotes(partition.getSecond(), BidAskMode.TOP_BID_ASK)) {
                    try {
                        QuoteModel quote = (QuoteModel) quotesTable.get(responseElement.getUnderlying());
                        if (quote != null) {
                            this.listener.onChangeWith(quote, responseElement);
                            quote.setSelectedItem(LoadState.REGISTERED);
                        }
                    } catch (Throwable ex) {
                        ErrorReporter.report(ex, getClass(), "register quote:" + responseElement);
                    }
                }
            }
        }

        partition.release();

        // Any row still not registered is marked unknown: for contracts [A, B] where only A's
        // quote came back, A stays registered and B becomes unknown, as do second-group rows in
        // no-bid/ask mode.
        for (int i = 0; i < contracts.size(); i++) {
            Contract contract = (Contract) contracts.get(i);

            GridState row = quotesTable.get(contract);
            if (row == null) {
                continue;
            }
            if (row.getSelectedItem() != LoadState.REGISTERED) {
                row.setSelectedItem(LoadState.UNKNOWN);
            }
        }
    }

    @Override
    public void onDeselect(GridState row, boolean topBidAsk) {
        // Only queues the row; the unsubscribe happens on the next run unless the same contract is
        // selected again first, in which case its data is handed on instead.
        if (this.debugLog) {
            StringBuilder sb = StringBuilderPool.borrow();

            BidAskMode mode = topBidAsk
                ? BidAskMode.TOP_BID_ASK
                : BidAskMode.NO_BID_ASK;

            sb.append("[.]QM:@").append(mode).append(" unregistering contract:").append(row.getUnderlying());

            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        synchronized (this.lock) {
            if (topBidAsk) {
                this.topBidAskUnregistered.put(row.getUnderlying(), row);
            } else {
                this.noBidAskUnregistered.put(row.getUnderlying(), row);
            }
        }
    }

    @Override
    public void onRowsSet(Vector rows, boolean topBidAsk) {
        // Queues each row for removal while holding the lock once for the whole list.
        synchronized (this.lock) {
            for (int i = 0; i < rows.size(); i++) {
                onDeselect((GridState) rows.elementAt(i), topBidAsk);
            }
        }
    }

    private void unregisterPending() {
        // Unlike registration, no listener calls bracket the removal.
        if ((this.topBidAskRemoved.size() == 0) && (this.noBidAskRemoved.size() == 0)) {
            return;
        }

        if (this.topBidAskRemoved.size() > 0) {
            unregisterBatch(this.topBidAskRemoved, true);
        }
        if (this.noBidAskRemoved.size() > 0) {
            unregisterBatch(this.noBidAskRemoved, false);
        }
    }

    /**
     * Follows registerBatch: the first group is unsubscribed in the requested mode and the second
     * only in top-of-book mode; row load states are left unchanged.
     */
    private void unregisterBatch(QuoteTable2 quotesTable, boolean useTopBidAsk) {
        ObjectListView contracts = quotesTable.getContracts();

        if ((contracts == null) || (contracts.size() == 0)) {
            return;
        }

        ContractPartition partition = new ContractPartition(contracts);

        if (partition.getFirst() != null) {
            if (this.debugLog) {
                BidAskMode mode = useTopBidAsk
                    ? BidAskMode.TOP_BID_ASK
                    : BidAskMode.NO_BID_ASK;

                printList("[..]QM-RT:@" + mode + " unregistering regular contracts:", partition.getFirst());
            }

            BidAskMode mode = useTopBidAsk
                ? BidAskMode.TOP_BID_ASK
                : BidAskMode.NO_BID_ASK;

            this.quoteService.getQuoteHandler().unregisterQuotes(partition.getFirst(), mode);
        }
        if (partition.getSecond() != null) {
            if (this.debugLog) {
                BidAskMode mode = useTopBidAsk
                    ? BidAskMode.TOP_BID_ASK
                    : BidAskMode.NO_BID_ASK;

                printList("[..]QM-RT:@" + mode + " unregistering front contracts:", partition.getSecond());
            }
            if (useTopBidAsk) {
                this.quoteService.getQuoteHandler().unregisterQuotes(partition.getSecond(), BidAskMode.TOP_BID_ASK);
            }
        }
        partition.release();
    }

    private void printList(String prefix, ObjectListView col) {
        // Prints the prefix, then the items separated by commas, then flushes the log.
        ConsoleLogger.print(prefix);
        for (int i = 0; i < col.size(); i++) {
            if (i > 0) {
                ConsoleLogger.print(", ");
            }
            ConsoleLogger.print(col.get(i));
        }
        ConsoleLogger.flushLog();
    }
}
