/*
 * Manages order-book subscriptions for contracts, caching one book per BookMode and resolved
 * contract and getting quote data from several DomDataSource providers. Callers register,
 * snapshot, queue or unregister lists of contracts. Each call first maps caller contracts to the
 * contracts used as cache keys. Under the monitor lock, it then sorts them into books already
 * cached, books another thread is still building, and books that must be created. New books come
 * from routing each contract to a data source and wrapping the returned subscription in a
 * SubscriptionHandler, or, for COMBINED mode, from pairing an outright book with an implied one.
 * Lifecycle hooks start, stop and reload the backend, and a change of data source settings
 * re-routes the cached books.
 */
package CVS.quotes;

import CVS.dom.KeyedHashCache;
import CVS.dom.DomRegistry;
import CVS.dom.DomStore;
import CVS.dom.DomDataSource3;
import CVS.dom.DomDataSource;
import CVS.dom.DomQuoteMode;
import CVS.dom.DomServerApi;
import CVS.dom.ThreadSessionCache;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.SortedList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.ProductConfig;
import CVS.CVSApplication;
import CVS.xml.XmlNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DomApi extends EventSourceBase {
    /**
     * Verbose console tracing is on only when the application runs in GUI mode, and every trace
     * block below is guarded by this flag.
     */
    private boolean debugLogging = CVSApplication.isGuiMode();
    /**
     * Backend picked once in the constructor. apiFor returns it for SERVER and for several other
     * data sources, and the lifecycle hooks start, stop, reload and sync it.
     */
    private DomServerApi backend;
    /**
     * Brackets each public register, snapshot and unregister call, through register/endRegister or
     * unregister/endUnregister.
     */
    private RegistrationGate registrationTracker;
    /**
     * Marks resolved contracts per mode while their books are being built or re-leveled. During
     * classification, a contract for which matches is true is served from a fresh snapshot, and
     * one that is only contained is waited on until the mark goes away.
     */
    private ThreadSessionCache contractTracker;
    /**
     * Current routing settings, read by routeOf(settings, contract). setDataSource overwrites them
     * in place with copyFrom, so this reference never changes after construction.
     */
    private DataSourceSettings dataSource;
    /**
     * Cache of live books keyed by BookMode and resolved contract. The register, snapshot and
     * unregister paths touch it under monitor, while clearBooks, setDataSource and reloadRoute
     * lock on this instead.
     */
    private KeyedHashCache books;
    /**
     * Contracts whose implied registration was sent to SERVER as a fallback. unregisterGroup
     * removes them and unsubscribes them from SERVER rather than from their first route.
     */
    private Set impliedPendingSet;
    /**
     * Outright counterpart of impliedPendingSet, filled and drained by the same code paths.
     */
    private Set outrightPendingSet;
    /**
     * Implied contracts that had no back-office route when registered. unregisterGroup drops them
     * without unsubscribing anywhere, and reloadRoute forces them to be registered again.
     */
    private Set impliedNullSet;
    /**
     * Outright counterpart of impliedNullSet.
     */
    private Set outrightNullSet;
    /**
     * Set by doOpen and cleared by doStart. While it is false, most entry points return null, an
     * empty map, or nothing.
     */
    private boolean initialized;
    /**
     * Lock for classifying contracts against books and contractTracker. The register paths release
     * it before calling buildQuotes, buildSnapshot or refreshPositions, and unregisterContracts
     * releases it before unregisterByType.
     */
    private Object monitor;

    protected DomApi() {
        super("DoMAPI");
        // The backend is chosen from the quotes version prefix: "1." gives DomRegistry, "3." gives
        // DomDataSource3, and anything else gives DomStore.
        if (ProductConfig.getQuotesVersion().startsWith("1.")) {
            this.backend = new DomRegistry();
        } else if (ProductConfig.getQuotesVersion().startsWith("3.")) {
            this.backend = new DomDataSource3();
        } else {
            this.backend = new DomStore();
        }

        this.dataSource = new DataSourceSettings();
        this.books = new KeyedHashCache();
        // All four sets are synchronized wrappers because registerGroup, unregisterGroup,
        // reloadRoute and clearBooks update them without holding monitor.
        this.impliedPendingSet = Collections.synchronizedSet(new HashSet());
        this.outrightPendingSet = Collections.synchronizedSet(new HashSet());
        this.impliedNullSet = Collections.synchronizedSet(new HashSet());
        this.outrightNullSet = Collections.synchronizedSet(new HashSet());
        this.registrationTracker = new RegistrationGate();
        this.contractTracker = new ThreadSessionCache();
        this.monitor = new Object();
    }

    /**
     * Does nothing once released. Books are cleared first, because clearBooks still calls into the
     * backend, which is released last.
     */
    @Override
    protected void release() {
        if (this.isReleased2()) {
            return;
        }

        this.clearBooks();
        this.contractTracker.release();
        this.registrationTracker.release();
        this.books.release();
        this.dataSource.release();
        this.backend.release();
        super.release();
    }

    /**
     * Wraps the contract in a one-element list and returns its book from registerContracts.
     * Returns null when not initialized, or when the contract resolved to null or got no book. The
     * temporary map is cleared and the list released before returning.
     */
    public DomBook registerContract(Contract contract, int level, BookMode mode) {
        if (!this.initialized) {
            return null;
        } else {
            ObjectList list = new ObjectList(1);
            list.add(contract);
            HashMap result = this.registerContracts(list.getView(), level, mode);
            DomBook book = null;
            if (result != null) {
                book = (DomBook) result.get(contract);
                result.clear();
            }

            list.release();
            return book;
        }
    }

    /**
     * Single-contract form of unregisterContracts.
     */
    public void releaseBook(Contract contract, int level, BookMode mode) {
        ObjectList list = new ObjectList(1);
        list.add(contract);
        this.unregisterContracts(list.getView(), level, mode);
        list.release();
    }

    /**
     * Returns a map from each caller contract (not its resolved form) to its book, leaving out
     * contracts that resolve to null or get no book. Work runs in phases: classify under monitor,
     * build missing books outside the lock, serve contracts for which contractTracker.matches is
     * true from a fresh snapshot, re-subscribe re-leveled books, then wait for contracts being
     * built elsewhere. Any Throwable is reported, and the map filled so far is returned.
     */
    public HashMap registerContracts(ObjectListView contracts, int level, BookMode mode) {
        // Sized to the input so the empty map returned before initialization and the filled one
        // share one shape.
        HashMap result = new HashMap(contracts.size());
        if (!this.initialized) {
            return result;
        } else {
            // The try below catches every Throwable, so endRegister is reached once this has run.
            this.registrationTracker.register();
            if (this.debugLogging) {
                StringBuilder builder = StringBuilderPool.borrow();
                builder.append("[.....]DOM - ");
                builder.append(mode);
                builder.append(":@");
                builder.append(level);
                builder.append(" registering contracts:");

                for (int index = 0; index < contracts.size(); index++) {
                    if (index > 0) {
                        builder.append(", ");
                    }

                    builder.append(contracts.get(index));
                }

                ConsoleLogger.println(builder.toString());
                StringBuilderPool.recycle(builder);
            }

            try {
                HashMap changedBooks = null;
                ObjectList missing = null;
                ObjectList otherThread = null;
                ObjectList sameThread = null;
                // Maps a caller contract to the contract used as the cache key. It is null when
                // nothing needed remapping, and applyResolution then returns each contract
                // unchanged. This is computed before the monitor is taken.
                HashMap resolution = this.resolveContracts(contracts);
                synchronized (this.monitor) {
                    for (int index = 0; index < contracts.size(); ++index) {
                        Contract contract = (Contract) contracts.get(index);
                        if (contract != null) {
                            Contract resolved = this.applyResolution(resolution, contract);
                            if (resolved != null) {
                                // Each non-null contract lands in exactly one bucket: sameThread
                                // when matches is true, otherThread when it is only contained, the
                                // cached path when a book exists, otherwise missing. Each list is
                                // sized to the number of contracts left, so it never needs to
                                // grow.
                                if (this.contractTracker.matches(mode, resolved)) {
                                    if (sameThread == null) {
                                        sameThread = new ObjectList(contracts.size() - index);
                                    }

                                    sameThread.add(contract);
                                } else if (this.contractTracker.contains(mode, resolved)) {
                                    if (otherThread == null) {
                                        otherThread = new ObjectList(contracts.size() - index);
                                    }

                                    otherThread.add(contract);
                                } else {
                                    DomBook book = this.books.get(mode, resolved);
                                    if (book != null) {
                                        // The cached book takes on this level. The caller contract
                                        // is mapped to it whether or not re-subscription is
                                        // needed.
                                        book.addLevel(level);
                                        // When the level start after addLevel differs from the max
                                        // levels currently held, the book is collected for
                                        // refreshPositions, which registers it again at its level
                                        // start and updates its max levels.
                                        if (book.getLevelStart() != book.getMaxLevels()) {
                                            if (changedBooks == null) {
                                                changedBooks = new HashMap(contracts.size() - index);
                                            }

                                            changedBooks.put(resolved, book);
                                        }

                                        result.put(contract, book);
                                    } else {
                                        if (missing == null) {
                                            missing = new ObjectList(contracts.size() - index);
                                        }

                                        missing.add(contract);
                                    }
                                }
                            }
                        }
                    }

                    // Missing and changed contracts are marked in contractTracker before monitor
                    // is released. A concurrent call then finds them contained and waits, instead
                    // of building them a second time.
                    if (missing != null) {
                        for (int index = 0; index < missing.size(); index++) {
                            Contract resolved = this.applyResolution(resolution, (Contract) missing.get(index));
                            this.contractTracker.put(mode, resolved);
                        }
                    }

                    if (changedBooks != null) {
                        for (Contract resolved : (Set<Contract>) changedBooks.keySet()) {
                            this.contractTracker.put(mode, resolved);
                        }
                    }
                }

                if (missing != null) {
                    SortedList resolvedList = new SortedList(missing.size());

                    for (int index = 0; index < missing.size(); index++) {
                        resolvedList.add(this.applyResolution(resolution, (Contract) missing.get(index)));
                    }

                    HashMap built;
                    // If the build throws, the marks set above are removed before rethrowing.
                    // Without this, a thread waiting in the poll loop below would keep seeing them
                    // as busy. The rethrow is reported by the outer catch.
                    try {
                        built = this.buildQuotes(resolvedList.getView(), level, mode);
                    } catch (RuntimeException | Error e) {
                        for (int index = 0; index < missing.size(); index++) {
                            this.contractTracker.remove(mode, this.applyResolution(resolution, (Contract) missing.get(index)));
                        }

                        throw e;
                    }

                    resolvedList.release();
                    synchronized (this.monitor) {
                        // Built books are stored under their resolved keys. Then each missing
                        // contract is looked up again, so the caller contract maps to the cached
                        // book. A newly cached book gets the requested level both as an added
                        // level and as its max levels, and its mark is cleared.
                        if (built != null) {
                            for (Map.Entry entry : (Set<Map.Entry>) built.entrySet()) {
                                Contract key = (Contract) entry.getKey();
                                DomBook value = (DomBook) entry.getValue();
                                this.books.set(mode, key, value);
                            }

                            built.clear();
                        }

                        for (int index = 0; index < missing.size(); index++) {
                            Contract contract = (Contract) missing.get(index);
                            Contract resolved = this.applyResolution(resolution, contract);
                            DomBook book = this.books.get(mode, resolved);
                            if (book != null) {
                                book.addLevel(level);
                                book.setMaxLevels(level);
                                result.put(contract, book);
                                this.contractTracker.remove(mode, resolved);
                            }
                        }
                    }

                    missing.release();
                }

                // Contracts for which contractTracker.matches is true are not waited on. They get
                // books from buildSnapshot, which are returned to the caller but not stored in the
                // cache. A failure here is reported without aborting the later phases.
                if (sameThread != null) {
                    if (this.debugLogging) {
                        StringBuilder builder = StringBuilderPool.borrow();
                        builder.append("[.....]DOM - ");
                        builder.append(mode);
                        builder.append(":@");
                        builder.append(level);
                        builder.append(" registering calls in the same thread:");

                        for (int index = 0; index < sameThread.size(); index++) {
                            if (index > 0) {
                                builder.append(", ");
                            }

                            builder.append(sameThread.get(index));
                        }

                        ConsoleLogger.println(builder.toString());
                        StringBuilderPool.recycle(builder);
                    }

                    try {
                        HashMap snapshot = this.buildSnapshot(sameThread.getView(), level, mode);
                        if (snapshot != null) {
                            // The snapshot map is keyed by resolved contract, so each caller
                            // contract is matched through applyResolution.
                            for (int index = 0; index < contracts.size(); index++) {
                                Contract contract = (Contract) contracts.get(index);
                                Contract resolved = this.applyResolution(resolution, contract);
                                if (resolved != null) {
                                    DomBook book = (DomBook) snapshot.get(resolved);
                                    if (book != null) {
                                        book.setMaxLevels(level);
                                        result.put(contract, book);
                                    }
                                }
                            }

                            snapshot.clear();
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(e, this.getClass(), "DoM - register - this thread set");
                    }

                    sameThread.release();
                }

                // Books whose level start moved are re-subscribed. The finally block clears their
                // marks even when refreshPositions throws, so waiting threads are released.
                if (changedBooks != null) {
                    ObjectList bookList = new ObjectList(changedBooks.size());
                    bookList.addAll(changedBooks.values().iterator());
                    try {
                        this.refreshPositions(bookList.getView(), mode);
                    } finally {
                        for (Contract resolved : (Set<Contract>) changedBooks.keySet()) {
                            this.contractTracker.remove(mode, resolved);
                        }
                    }

                    bookList.release();

                    changedBooks.clear();
                }

                if (otherThread != null) {
                    // wait until other threads are done registering these contracts
                    boolean busy;
                    // Polls every 10 ms until none of the resolved contracts is still contained in
                    // contractTracker. An interrupted or failing sleep ends the wait early, and
                    // the contracts are then handled with whatever the cache holds.
                    do {
                        try {
                            Thread.sleep(10L);
                        } catch (Throwable e) {
                            break;
                        }

                        busy = false;
                        for (int index = 0; index < otherThread.size(); index++) {
                            Contract resolved = this.applyResolution(resolution, (Contract) otherThread.get(index));
                            if (this.contractTracker.contains(mode, resolved)) {
                                busy = true;
                                break;
                            }
                        }
                    } while (busy);

                    // Once the other threads finish, these contracts are handled like the cached
                    // path above: the level is added, re-leveled books are marked and refreshed,
                    // and a contract whose book is still absent stays out of the result.
                    HashMap refreshed = null;
                    synchronized (this.monitor) {
                        for (int index = 0; index < otherThread.size(); index++) {
                            Contract contract = (Contract) otherThread.get(index);
                            if (contract != null) {
                                Contract resolved = this.applyResolution(resolution, contract);
                                if (resolved != null) {
                                    DomBook book = this.books.get(mode, resolved);
                                    if (book != null) {
                                        book.addLevel(level);
                                        if (book.getLevelStart() != book.getMaxLevels()) {
                                            if (refreshed == null) {
                                                refreshed = new HashMap(otherThread.size() - index);
                                            }

                                            refreshed.put(resolved, book);
                                        }

                                        result.put(contract, book);
                                    }
                                }
                            }
                        }

                        if (refreshed != null) {
                            for (Contract resolved : (Set<Contract>) refreshed.keySet()) {
                                this.contractTracker.put(mode, resolved);
                            }
                        }
                    }

                    if (refreshed != null) {
                        ObjectList bookList = new ObjectList(refreshed.size());
                        bookList.addAll(refreshed.values().iterator());
                        try {
                            this.refreshPositions(bookList.getView(), mode);
                        } finally {
                            for (Contract resolved : (Set<Contract>) refreshed.keySet()) {
                                this.contractTracker.remove(mode, resolved);
                            }
                        }

                        bookList.release();

                        refreshed.clear();
                    }

                    otherThread.release();
                }

                // Final trace per contract: the book's max levels, the level entry at that index
                // and the level count, or null when no book is cached under the resolved key.
                if (this.debugLogging) {
                    for (int index = 0; index < contracts.size(); index++) {
                        Contract contract = (Contract) contracts.get(index);
                        Contract resolved = this.applyResolution(resolution, contract);
                        if (resolved != null) {
                            DomBook book = this.books.get(mode, resolved);
                            StringBuilder builder = StringBuilderPool.borrow();
                            builder.append("[......]DOM - ");
                            builder.append(mode);
                            builder.append(": ++@");
                            builder.append(level);
                            builder.append(":");
                            builder.append(contract);
                            builder.append(" <-> ");
                            builder.append(resolved);
                            builder.append(": ");
                            if (book != null) {
                                builder.append("L=");
                                builder.append(book.getMaxLevels());
                                builder.append(" (");
                                builder.append(book.getLevel(book.getMaxLevels()));
                                builder.append(" of ");
                                builder.append(book.getLevelCount());
                                builder.append(")");
                            } else {
                                builder.append("null");
                            }

                            ConsoleLogger.println(builder.toString());
                            StringBuilderPool.recycle(builder);
                        }
                    }
                }

                if (resolution != null) {
                    resolution.clear();
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "DOM - register books");
            }

            this.registrationTracker.endRegister();
            return result;
        }
    }

    /**
     * Creates books for contracts that have none cached. COMBINED recurses into registerContracts
     * for OUTRIGHT and IMPLIED, so each half is cached and leveled like any registration, then
     * wraps each pair in a CombinedQuoteSet even if one half is null. Other modes wrap each
     * subscription in a SubscriptionHandler, and a contract the source did not answer still gets a
     * handler with a null subscription.
     */
    private HashMap buildQuotes(ObjectListView contracts, int level, BookMode mode) {
        HashMap result = new HashMap(contracts.size());
        if (mode == BookMode.COMBINED) {
            HashMap outright = this.registerContracts(contracts, level, BookMode.OUTRIGHT);
            HashMap implied = this.registerContracts(contracts, level, BookMode.IMPLIED);

            for (int index = 0; index < contracts.size(); index++) {
                Contract contract = (Contract) contracts.get(index);
                DomBook outrightBook = (DomBook) outright.get(contract);
                DomBook impliedBook = (DomBook) implied.get(contract);
                result.put(contract, new CombinedQuoteSet(contract, impliedBook, outrightBook));
            }
        } else {
            // The book mode is turned into the matching quote mode: IMPLIED stays IMPLIED, and
            // anything else is treated as OUTRIGHT.
            HashMap subscriptions = this.registerByType(contracts, level, mode == BookMode.IMPLIED ? DomQuoteMode.IMPLIED : DomQuoteMode.OUTRIGHT);

            for (int index = 0; index < contracts.size(); index++) {
                Contract contract = (Contract) contracts.get(index);
                CVS.dom.DomBook subscription = subscriptions == null ? null : (CVS.dom.DomBook) subscriptions.get(contract);
                SubscriptionHandler handler = new SubscriptionHandler(contract, mode);
                handler.setSubscription(subscription);
                result.put(contract, handler);
            }
        }

        return result;
    }

    /**
     * Groups contracts by their settings route and registers each group. The first pass checks
     * whether all contracts share one route, and if so the whole view is passed on without
     * copying. Example: routes SERVER, SERVER, OPTIONS stop the check at the third contract and
     * fall back to grouping. An empty view leaves commonType null and yields an empty map.
     */
    private HashMap registerByType(ObjectListView contracts, int level, DomQuoteMode quoteMode) {
        DataSource2 commonType = null;

        for (int index = 0; index < contracts.size(); ++index) {
            Contract contract = (Contract) contracts.get(index);
            DataSource2 type = this.routeOf(this.dataSource, contract);
            if (index == 0) {
                commonType = type;
            } else if (type != commonType) {
                commonType = null;
                break;
            }
        }

        if (commonType != null) {
            return this.registerGroup(contracts, level, quoteMode, commonType);
        } else {
            // A null route is a legal key here. registerGroup returns null for it, so those
            // contracts add nothing to the result.
            HashMap groups = new HashMap(DataSource2.count());

            for (int index = 0; index < contracts.size(); ++index) {
                Contract contract = (Contract) contracts.get(index);
                DataSource2 type = this.routeOf(this.dataSource, contract);
                ObjectList group = (ObjectList) groups.get(type);
                if (group == null) {
                    // Sized to the contracts remaining, which is the most this group can hold.
                    group = new ObjectList(contracts.size() - index);
                    groups.put(type, group);
                }

                group.add(contract);
            }

            HashMap result = new HashMap(contracts.size());

            for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                DataSource2 type = (DataSource2) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();
                HashMap groupResult = this.registerGroup(group.getView(), level, quoteMode, type);
                if (groupResult != null) {
                    result.putAll(groupResult);
                }

                group.release();
            }

            groups.clear();
            return result;
        }
    }

    /**
     * Fetches bid tables for one route and returns the merged map, or null. For a route accepted
     * by OrderRouter.isAcceptedStatus, contracts are split again by back-office route. Groups
     * whose back-office route is also accepted ask the source directly. Other groups recurse with
     * their own route, and any sent to SERVER are recorded in the pending set. Contracts with no
     * back-office route are recorded in the null set, so unregisterGroup can skip them later.
     */
    private HashMap registerGroup(ObjectListView contracts, int level, DomQuoteMode quoteMode, DataSource2 type) {
        if (!this.initialized) {
            return null;
        } else {
            if (OrderRouter.isAcceptedStatus(type)) {
                ObjectList unrouted = new ObjectList(0);
                HashMap groups = new HashMap(1);
                this.partitionByRoute(contracts, groups, unrouted);
                HashMap result = null;

                for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                    DataSource2 groupType = (DataSource2) entry.getKey();
                    ObjectList group = (ObjectList) entry.getValue();
                    HashMap groupResult;
                    if (OrderRouter.isAcceptedStatus(groupType)) {
                        DataSourcesLogger.log(group.getView(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - RG - OE");
                        DomDataSource source = this.apiFor(type);
                        groupResult = source == null ? null : source.getBidTable(group.getView(), level, quoteMode);
                        DataSourcesLogger.log(result == null ? null : result.keySet().iterator(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - RG - SCS");
                    } else {
                        DataSourcesLogger.log(group.getView(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - RG - FLB");
                        groupResult = this.registerGroup(group.getView(), level, quoteMode, groupType);
                        // Recording SERVER fallbacks lets unregisterGroup send their later
                        // unsubscribe to SERVER instead of the accepted route.
                        Set pendingSet = quoteMode == DomQuoteMode.IMPLIED ? this.impliedPendingSet : this.outrightPendingSet;
                        if (groupType == DataSource2.SERVER) {
                            for (int index = 0; index < group.size(); ++index) {
                                pendingSet.add((Contract) group.get(index));
                            }
                        }
                    }

                    if (groupResult != null) {
                        // The first non-null map is adopted as the result and later ones are
                        // merged into it and cleared, so the returned map may be one produced by a
                        // source.
                        if (result == null) {
                            result = groupResult;
                        } else {
                            result.putAll(groupResult);
                            groupResult.clear();
                        }
                    }

                    group.release();
                }

                groups.clear();
                if (unrouted.size() > 0) {
                    DataSourcesLogger.log(unrouted.getView(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - RG - NULL");
                    // The null set is picked by quote mode, the same way as the pending set.
                    Set nullSet = quoteMode == DomQuoteMode.IMPLIED ? this.impliedNullSet : this.outrightNullSet;

                    for (int index = 0; index < unrouted.size(); ++index) {
                        nullSet.add((Contract) unrouted.get(index));
                    }
                }

                unrouted.release();
                return result;
            } else if (type == null) {
                DataSourcesLogger.log(contracts, "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - RG - NULL");
                return null;
            } else {
                // Any other route goes straight to its source's bid table. apiFor can return null,
                // in which case the result is null.
                DataSourcesLogger.log(contracts, "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - RG - " + type.getCode());
                DomDataSource source = this.apiFor(type);
                HashMap result = source == null ? null : source.getBidTable(contracts, level, quoteMode);
                DataSourcesLogger.log(result == null ? null : result.keySet().iterator(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - RG - SCS");
                return result;
            }
        }
    }

    /**
     * Single-contract form of snapshotContracts. Returns null when not initialized or when no book
     * was produced, and clears the temporary map and releases the list first.
     */
    public DomBook snapshotContract(Contract contract, int level, BookMode mode) {
        if (!this.initialized) {
            return null;
        } else {
            ObjectList list = new ObjectList(1);
            list.add(contract);
            HashMap result = this.snapshotContracts(list.getView(), level, mode);
            DomBook book = null;
            if (result != null) {
                book = (DomBook) result.get(contract);
                result.clear();
            }

            list.release();
            return book;
        }
    }

    /**
     * Returns books without adding them to the cache. A cached book whose max levels equals the
     * requested level, or is -1, is served by rebuildEntry. Every other contract goes through
     * buildSnapshot and gets the requested max levels. Example: cached at 10 with a request for 5
     * goes to buildSnapshot, while cached at -1 with a request for 5 goes to rebuildEntry. Errors
     * are reported and the partial map is returned.
     */
    public HashMap snapshotContracts(ObjectListView contracts, int level, BookMode mode) {
        HashMap result = new HashMap(contracts.size());
        if (!this.initialized) {
            return result;
        } else {
            this.registrationTracker.register();
            if (this.debugLogging) {
                StringBuilder builder = StringBuilderPool.borrow();
                builder.append("[.....]DOM - ");
                builder.append(mode);
                builder.append(":@");
                builder.append(level);
                builder.append(" snapshoting contracts:");

                for (int index = 0; index < contracts.size(); index++) {
                    if (index > 0) {
                        builder.append(", ");
                    }

                    builder.append(contracts.get(index));
                }

                ConsoleLogger.println(builder.toString());
                StringBuilderPool.recycle(builder);
            }

            try {
                HashMap resolution = this.resolveContracts(contracts);
                ObjectList missing = null;
                synchronized (this.monitor) {
                    for (int index = 0; index < contracts.size(); index++) {
                        Contract contract = (Contract) contracts.get(index);
                        if (contract != null) {
                            Contract resolved = this.applyResolution(resolution, contract);
                            if (resolved != null) {
                                DomBook book = this.books.get(mode, resolved);
                                if (book != null) {
                                    if (book.getMaxLevels() != level && book.getMaxLevels() != -1) {
                                        if (missing == null) {
                                            missing = new ObjectList(contracts.size() - index);
                                        }

                                        missing.add(contract);
                                    } else {
                                        // rebuildEntry creates a new handler, so the cached book
                                        // itself is not handed out or changed.
                                        result.put(contract, this.rebuildEntry(book, level, mode));
                                    }
                                } else {
                                    if (missing == null) {
                                        missing = new ObjectList(contracts.size() - index);
                                    }

                                    missing.add(contract);
                                }
                            }
                        }
                    }
                }

                if (missing != null) {
                    SortedList resolvedList = new SortedList(missing.size());

                    for (int index = 0; index < missing.size(); index++) {
                        Contract resolved = this.applyResolution(resolution, (Contract) missing.get(index));
                        if (resolved != null) {
                            resolvedList.add(resolved);
                        }
                    }

                    // Runs outside monitor, like buildQuotes in the register path.
                    HashMap snapshot = this.buildSnapshot(resolvedList.getView(), level, mode);
                    resolvedList.release();

                    for (int index = 0; index < missing.size(); index++) {
                        Contract contract = (Contract) missing.get(index);
                        Contract resolved = this.applyResolution(resolution, contract);
                        if (resolved != null) {
                            DomBook book = snapshot == null ? null : (DomBook) snapshot.get(resolved);
                            if (book != null) {
                                book.setMaxLevels(level);
                                result.put(contract, book);
                            }
                        }
                    }

                    snapshot.clear();
                    missing.release();
                }

                if (resolution != null) {
                    resolution.clear();
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "DOM - snapshot books");
            }

            this.registrationTracker.endRegister();
            return result;
        }
    }

    /**
     * Snapshot counterpart of buildQuotes. COMBINED recurses into snapshotContracts for each half,
     * so neither half is cached. Other modes wrap each subscription returned by snapshotByType in
     * a new SubscriptionHandler.
     */
    private HashMap buildSnapshot(ObjectListView contracts, int level, BookMode mode) {
        HashMap result = new HashMap(contracts.size());
        if (mode == BookMode.COMBINED) {
            HashMap outright = this.snapshotContracts(contracts, level, BookMode.OUTRIGHT);
            HashMap implied = this.snapshotContracts(contracts, level, BookMode.IMPLIED);

            for (int index = 0; index < contracts.size(); index++) {
                Contract contract = (Contract) contracts.get(index);
                DomBook outrightBook = (DomBook) outright.get(contract);
                DomBook impliedBook = (DomBook) implied.get(contract);
                result.put(contract, new CombinedQuoteSet(contract, impliedBook, outrightBook));
            }
        } else {
            HashMap subscriptions = this.snapshotByType(contracts, level, mode == BookMode.IMPLIED ? DomQuoteMode.IMPLIED : DomQuoteMode.OUTRIGHT);

            for (int index = 0; index < contracts.size(); index++) {
                Contract contract = (Contract) contracts.get(index);
                CVS.dom.DomBook subscription = subscriptions == null ? null : (CVS.dom.DomBook) subscriptions.get(contract);
                SubscriptionHandler handler = new SubscriptionHandler(contract, mode);
                handler.setSubscription(subscription);
                result.put(contract, handler);
            }
        }

        return result;
    }

    /**
     * Same grouping as registerByType, but each group goes to snapshotGroup.
     */
    private HashMap snapshotByType(ObjectListView contracts, int level, DomQuoteMode quoteMode) {
        DataSource2 commonType = null;

        for (int index = 0; index < contracts.size(); ++index) {
            Contract contract = (Contract) contracts.get(index);
            DataSource2 type = this.routeOf(this.dataSource, contract);
            if (index == 0) {
                commonType = type;
            } else if (type != commonType) {
                commonType = null;
                break;
            }
        }

        if (commonType != null) {
            return this.snapshotGroup(contracts, level, quoteMode, commonType);
        } else {
            HashMap groups = new HashMap(DataSource2.count());

            for (int index = 0; index < contracts.size(); ++index) {
                Contract contract = (Contract) contracts.get(index);
                DataSource2 type = this.routeOf(this.dataSource, contract);
                ObjectList group = (ObjectList) groups.get(type);
                if (group == null) {
                    group = new ObjectList(contracts.size() - index);
                    groups.put(type, group);
                }

                group.add(contract);
            }

            HashMap result = new HashMap(contracts.size());

            for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                DataSource2 type = (DataSource2) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();
                HashMap groupResult = this.snapshotGroup(group.getView(), level, quoteMode, type);
                if (groupResult != null) {
                    result.putAll(groupResult);
                }

                group.release();
            }

            groups.clear();
            return result;
        }
    }

    /**
     * Same routing as registerGroup, but it reads ask tables, records nothing in the pending or
     * null sets, and does not check initialized. A contract with no back-office route is only
     * logged.
     */
    private HashMap snapshotGroup(ObjectListView contracts, int level, DomQuoteMode quoteMode, DataSource2 type) {
        if (OrderRouter.isAcceptedStatus(type)) {
            ObjectList unrouted = new ObjectList(0);
            HashMap groups = new HashMap(1);
            this.partitionByRoute(contracts, groups, unrouted);
            HashMap result = null;

            for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                DataSource2 groupType = (DataSource2) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();
                HashMap groupResult;
                if (OrderRouter.isAcceptedStatus(groupType)) {
                    DataSourcesLogger.log(group.getView(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - SN - OE");
                    DomDataSource source = this.apiFor(type);
                    groupResult = source == null ? null : source.getAskTable(group.getView(), level, quoteMode);
                    DataSourcesLogger.log(result == null ? null : result.keySet().iterator(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - SN - SCS");
                } else {
                    DataSourcesLogger.log(group.getView(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - SN - FLB");
                    groupResult = this.snapshotGroup(group.getView(), level, quoteMode, groupType);
                }

                if (groupResult != null) {
                    if (result == null) {
                        result = groupResult;
                    } else {
                        result.putAll(groupResult);
                        groupResult.clear();
                    }
                }

                group.release();
            }

            groups.clear();
            if (unrouted.size() > 0) {
                DataSourcesLogger.log(unrouted.getView(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - SN - NULL");
            }

            unrouted.release();
            return result;
        } else if (type == null) {
            DataSourcesLogger.log(contracts, "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - SN - NULL");
            return null;
        } else {
            DataSourcesLogger.log(contracts, "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - SN - " + type.getCode());
            DomDataSource source = this.apiFor(type);
            HashMap result = source == null ? null : source.getAskTable(contracts, level, quoteMode);
            DataSourcesLogger.log(result == null ? null : result.keySet().iterator(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - SN - SCS");
            return result;
        }
    }

    /**
     * Builds a new handler with the cached book's own mode, then asks for a fresh single-book
     * subscription from the source its contract routes to. An accepted route is first replaced by
     * the contract's back-office route. When no source exists, the handler is returned with a null
     * subscription.
     */
    private DomBook rebuildEntry(DomBook book, int level, BookMode mode) {
        Contract contract = book.getContract();
        SubscriptionHandler handler = new SubscriptionHandler(contract, book.getMode());
        DataSource2 type = this.routeOf(this.dataSource, contract);
        if (OrderRouter.isAcceptedStatus(type)) {
            type = OrderRouter.routeBackOffice(contract);
        }

        CVS.dom.DomBook subscription = null;
        DomDataSource source = this.apiFor(type);
        if (source != null) {
            // The quote mode comes from the requested mode, not from the book's mode used for the
            // handler.
            DomQuoteMode quoteMode = mode == BookMode.IMPLIED ? DomQuoteMode.IMPLIED : DomQuoteMode.OUTRIGHT;
            subscription = source.getBook(book.getContract(), level, quoteMode);
        }

        handler.setSubscription(subscription);
        return handler;
    }

    /**
     * Single-contract form of queueContracts. The list is released right after the submit call
     * returns.
     */
    public void queueContract(Contract contract, int level, BookMode mode) {
        if (!this.initialized) {
            return;
        }
        ObjectList list = new ObjectList(1);
        list.add(contract);
        this.queueContracts(list.getView(), level, mode);
        list.release();
    }

    /**
     * Empty input is dropped. Otherwise a SnapshotTask carrying this instance, the view, the level
     * and the mode is submitted to the context registered as "DOM-API".
     */
    public void queueContracts(ObjectListView contracts, int level, BookMode mode) {
        if (!this.initialized) {
            return;
        }

        if (contracts.size() == 0) {
            return;
        }

        SnapshotTask task = new SnapshotTask(this, contracts, level, mode);
        ContextRegistry.getOrCreateInstance().getContext("DOM-API").submit(task);
    }

    /**
     * Removes the level from each cached book. A book left with no levels is dropped from the
     * cache, released, and unsubscribed at its source. A book whose level start no longer matches
     * its max levels is re-subscribed through refreshPositions. Contracts with no cached book are
     * skipped. Errors are reported, and endUnregister runs afterwards.
     */
    public final void unregisterContracts(ObjectListView contracts, int level, BookMode mode) {
        this.registrationTracker.unregister();
        if (this.debugLogging) {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append("[.....]DOM - ");
            builder.append(mode);
            builder.append(":@");
            builder.append(level);
            builder.append(" unregistering contracts:");

            for (int index = 0; index < contracts.size(); index++) {
                if (index > 0) {
                    builder.append(", ");
                }

                builder.append(contracts.get(index));
            }

            ConsoleLogger.println(builder.toString());
            StringBuilderPool.recycle(builder);
        }

        try {
            HashMap resolution = this.resolveContracts(contracts);
            HashMap changedBooks = null;
            ObjectList emptied = null;
            synchronized (this.monitor) {
                for (int index = 0; index < contracts.size(); index++) {
                    Contract contract = (Contract) contracts.get(index);
                    if (contract != null) {
                        Contract resolved = this.applyResolution(resolution, contract);
                        if (resolved != null) {
                            DomBook book = this.books.get(mode, resolved);
                            if (book != null) {
                                book.removeLevel(level);
                                if (book.getLevelCount() == 0) {
                                    if (emptied == null) {
                                        emptied = new ObjectList(contracts.size() - index);
                                    }

                                    emptied.add(resolved);
                                    // The book leaves the cache while monitor is held, so a
                                    // concurrent registration no longer finds it and builds a
                                    // fresh one instead.
                                    this.books.set(mode, resolved, null);
                                    book.release();
                                } else if (book.getLevelStart() != book.getMaxLevels()) {
                                    if (changedBooks == null) {
                                        changedBooks = new HashMap(contracts.size() - index);
                                    }

                                    changedBooks.put(resolved, book);
                                }
                            }
                        }
                    }
                }
            }

            if (emptied != null) {
                // The emptied keys now map to null in books, so routeOf(contract, quoteMode) falls
                // back to the current settings route for them.
                this.unregisterByType(emptied.getView(), level, mode);
                emptied.release();
            }

            if (changedBooks != null) {
                ObjectList bookList = new ObjectList(changedBooks.size());
                bookList.addAll(changedBooks.values().iterator());
                this.refreshPositions(bookList.getView(), mode);
                bookList.release();
                changedBooks.clear();
            }

            if (this.debugLogging) {
                for (int index = 0; index < contracts.size(); index++) {
                    Contract contract = (Contract) contracts.get(index);
                    Contract resolved = this.applyResolution(resolution, contract);
                    if (resolved != null) {
                        DomBook book = this.books.get(mode, resolved);
                        StringBuilder builder = StringBuilderPool.borrow();
                        builder.append("[......]DOM - ");
                        builder.append(mode);
                        builder.append(": --@");
                        builder.append(level);
                        builder.append(":");
                        builder.append(contract);
                        builder.append(" <-> ");
                        builder.append(resolved);
                        builder.append(": ");
                        if (book != null) {
                            builder.append("L=");
                            builder.append(book.getMaxLevels());
                            builder.append(" (");
                            builder.append(book.getLevel(book.getMaxLevels()));
                            builder.append(" of ");
                            builder.append(book.getLevelCount());
                            builder.append(")");
                        } else {
                            builder.append("null");
                        }

                        ConsoleLogger.println(builder.toString());
                        StringBuilderPool.recycle(builder);
                    }
                }
            }

            if (resolution != null) {
                resolution.clear();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "DOM - unregister books");
        }

        this.registrationTracker.endUnregister();
    }

    /**
     * For COMBINED, removal recurses into unregisterContracts for each half, so each half drops
     * the level and is unsubscribed only if it empties. Other modes go straight to
     * unregisterRoute.
     */
    private void unregisterByType(ObjectListView contracts, int level, BookMode mode) {
        if (mode == BookMode.COMBINED) {
            this.unregisterContracts(contracts, level, BookMode.OUTRIGHT);
            this.unregisterContracts(contracts, level, BookMode.IMPLIED);
        } else {
            this.unregisterRoute(contracts, level, mode == BookMode.IMPLIED ? DomQuoteMode.IMPLIED : DomQuoteMode.OUTRIGHT);
        }

    }

    /**
     * Prefers the source on the cached book's subscription, so an unsubscribe goes where the
     * subscription came from. Falls back to the settings route when there is no book, no
     * subscription or no source. Cached IMPLIED and OUTRIGHT books are SubscriptionHandlers, which
     * the cast relies on.
     */
    private DataSource2 routeOf(Contract contract, DomQuoteMode quoteMode) {
        BookMode mode = quoteMode == DomQuoteMode.IMPLIED ? BookMode.IMPLIED : BookMode.OUTRIGHT;
        DomBook book = this.books.get(mode, contract);
        CVS.dom.DomBook subscription = book == null ? null : ((SubscriptionHandler) book).getSubscription();
        DataSource2 type = subscription == null ? null : subscription.getSource();
        if (type == null) {
            type = this.routeOf(this.dataSource, contract);
        }

        return type;
    }

    /**
     * Same grouping pattern as registerByType, but the route of each contract comes from
     * routeOf(contract, quoteMode), and nothing is returned.
     */
    private void unregisterRoute(ObjectListView contracts, int level, DomQuoteMode quoteMode) {
        DataSource2 commonType = null;

        for (int index = 0; index < contracts.size(); ++index) {
            DataSource2 type = this.routeOf((Contract) contracts.get(index), quoteMode);
            if (index == 0) {
                commonType = type;
            } else if (type != commonType) {
                commonType = null;
                break;
            }
        }

        if (commonType != null) {
            this.unregisterGroup(contracts, level, quoteMode, commonType);
        } else {
            HashMap groups = new HashMap(DataSource2.count());

            for (int index = 0; index < contracts.size(); ++index) {
                Contract contract = (Contract) contracts.get(index);
                DataSource2 type = this.routeOf(contract, quoteMode);
                ObjectList group = (ObjectList) groups.get(type);
                if (group == null) {
                    group = new ObjectList(contracts.size() - index);
                    groups.put(type, group);
                }

                group.add(contract);
            }

            for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                DataSource2 type = (DataSource2) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();
                this.unregisterGroup(group.getView(), level, quoteMode, type);
                group.release();
            }

            groups.clear();
        }

    }

    /**
     * For an accepted route, each contract is handled according to what registerGroup recorded. A
     * contract in the pending set is unsubscribed from SERVER, one in the null set is only
     * forgotten, and the rest are unsubscribed from the accepted route's source. Each entry is
     * removed as it is read, so later calls no longer see it.
     */
    private void unregisterGroup(ObjectListView contracts, int level, DomQuoteMode quoteMode, DataSource2 type) {
        if (OrderRouter.isAcceptedStatus(type)) {
            Set pendingSet = quoteMode == DomQuoteMode.IMPLIED ? this.impliedPendingSet : this.outrightPendingSet;
            Set nullSet = quoteMode == DomQuoteMode.IMPLIED ? this.impliedNullSet : this.outrightNullSet;
            ObjectList fallback = null;
            ObjectList remaining = new ObjectList(contracts.size());

            for (int index = 0; index < contracts.size(); ++index) {
                Contract contract = (Contract) contracts.get(index);
                if (pendingSet.remove(contract)) {
                    if (fallback == null) {
                        fallback = new ObjectList(contracts.size() - index);
                    }

                    fallback.add(contract);
                } else if (!nullSet.remove(contract)) {
                    remaining.add(contract);
                }
            }

            if (fallback != null) {
                DataSourcesLogger.log(fallback.getView(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - UR - FLB");
                this.unregisterGroup(fallback.getView(), level, quoteMode, DataSource2.SERVER);
                fallback.release();
            }

            if (remaining.size() > 0) {
                DataSourcesLogger.log(remaining.getView(), "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - UR - OE");
                DomDataSource source = this.apiFor(type);
                if (source != null) {
                    source.unsubscribe(remaining.getView(), level, quoteMode);
                }
            }

            remaining.release();
        } else if (type == null) {
            DataSourcesLogger.log(contracts, "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - UR - NULL");
        } else if (contracts.size() > 0) {
            DataSourcesLogger.log(contracts, "DOM - " + (quoteMode == DomQuoteMode.IMPLIED ? "IM" : "OR") + " - UR - " + type.getCode());
            DomDataSource source = this.apiFor(type);
            if (source != null) {
                source.unsubscribe(contracts, level, quoteMode);
            }
        }

    }

    /**
     * Re-subscribes books after their level start moved. COMBINED books only have their max levels
     * reset to the level start. For other modes, books are grouped by level start, each group is
     * registered at that level, and each handler that got a subscription takes it along with the
     * new max levels. Example: books A and B starting at 10 and C at 5 make two registerByType
     * calls, one at 10 and one at 5.
     */
    private void refreshPositions(ObjectListView bookList, BookMode mode) {
        if (mode == BookMode.COMBINED) {
            for (int index = 0; index < bookList.size(); ++index) {
                DomBook book = (DomBook) bookList.get(index);
                book.setMaxLevels(book.getLevelStart());
            }
        } else {
            Hashtable byLevel = new Hashtable();

            for (int index = 0; index < bookList.size(); ++index) {
                DomBook book = (DomBook) bookList.get(index);
                Contract contract = book.getContract();
                int levelStart = book.getLevelStart();
                ObjectList group = (ObjectList) byLevel.get(levelStart);
                if (group == null) {
                    group = new ObjectList(1);
                    byLevel.put(levelStart, group);
                }

                group.add(contract);
            }

            DomQuoteMode quoteMode = mode == BookMode.IMPLIED ? DomQuoteMode.IMPLIED : DomQuoteMode.OUTRIGHT;

            for (Map.Entry entry : (Set<Map.Entry>) byLevel.entrySet()) {
                int level = (Integer) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();
                HashMap subscriptions = this.registerByType(group.getView(), level, quoteMode);
                group.release();

                // Every book is checked against each level's map, but only contracts registered at
                // that level are found in it.
                for (int index = 0; index < bookList.size(); ++index) {
                    SubscriptionHandler handler = (SubscriptionHandler) bookList.get(index);
                    Contract contract = handler.getContract();
                    CVS.dom.DomBook subscription = subscriptions == null ? null : (CVS.dom.DomBook) subscriptions.get(contract);
                    if (subscription != null) {
                        handler.setSubscription(subscription);
                        handler.setMaxLevels(level);
                    }
                }
            }

            byLevel.clear();
        }

    }

    /**
     * Clears leftovers and starts the backend, with failures reported rather than thrown. It then
     * sets initialized and enables contractTracker, so registration is accepted even when the
     * start failed.
     */
    @Override
    protected void doOpen() {
        if (this.debugLogging) {
            ConsoleLogger.println("[.....]DOM: init");
        }

        this.clearBooks();
        try {
            this.backend.start();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "init dom api");
        }

        this.initialized = true;
        this.contractTracker.enable();
    }

    /**
     * Does nothing unless initialized. Resets contractTracker and clears initialized before
     * tearing down the books, so calls arriving meanwhile are refused. clearBooks also stops the
     * backend.
     */
    @Override
    protected void doStart() {
        if (!this.initialized) {
            return;
        }
        if (this.debugLogging) {
            ConsoleLogger.println("[.....]DOM: clear");
        }

        this.contractTracker.reset();
        this.initialized = false;
        this.clearBooks();
    }

    /**
     * Releases every cached book of all three modes before dropping the cache, then empties the
     * pending and null sets so no fallback record outlives its book. The backend is stopped last,
     * with failures reported. The cache lock here is this, not monitor.
     */
    private void clearBooks() {
        synchronized (this) {
            Iterator combined = this.books.iterator(BookMode.COMBINED);
            if (combined != null) {
                while (combined.hasNext()) {
                    ((DomBook) combined.next()).release();
                }
            }

            Iterator implied = this.books.iterator(BookMode.IMPLIED);
            if (implied != null) {
                while (implied.hasNext()) {
                    ((DomBook) implied.next()).release();
                }
            }

            Iterator outright = this.books.iterator(BookMode.OUTRIGHT);
            if (outright != null) {
                while (outright.hasNext()) {
                    ((DomBook) outright.next()).release();
                }
            }

            this.books.clearAll();
        }
        this.impliedPendingSet.clear();
        this.outrightPendingSet.clear();
        this.impliedNullSet.clear();
        this.outrightNullSet.clear();

        try {
            this.backend.stop();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "clear dom api");
        }

    }

    /**
     * Reloads the backend when initialized, with failures reported rather than thrown.
     */
    @Override
    protected void doStop() {
        if (!this.initialized) {
            return;
        }

        try {
            this.backend.reload();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "skip dom api");
        }

    }

    /**
     * Reached only when initialized. It resets the backend state through registerWithServer.
     */
    @Override
    protected void applySettings(TimedFlag flag) {
        if (!this.initialized) {
            return;
        }

        if (this.debugLogging) {
            ConsoleLogger.println("[.....]DOM: reload");
        }
        this.registerWithServer();
    }

    /**
     * backend.sync (through unregisterFromServer) runs before backend.resetState (through
     * registerWithServer). Does nothing when not initialized.
     */
    @Override
    protected void applyProperties(Completable completable) {
        if (!this.initialized) {
            return;
        }

        if (this.debugLogging) {
            ConsoleLogger.println("[.....]DOM: synch");
        }

        this.unregisterFromServer();
        this.registerWithServer();
    }

    /**
     * Failures from resetState are reported, not thrown.
     */
    private void registerWithServer() {
        if (this.debugLogging) {
            ConsoleLogger.println("[.....]DOM: register to server");
        }

        try {
            this.backend.resetState();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "register dom api to server");
        }

    }

    /**
     * Failures from sync are reported, not thrown.
     */
    private void unregisterFromServer() {
        if (this.debugLogging) {
            ConsoleLogger.println("[.....]DOM: unregister from server");
        }
        try {
            this.backend.sync();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "unregister dom api from server");
        }

    }

    /**
     * Flushes the backend without checking initialized, and reports failures.
     */
    void disconnectFromServer() {
        try {
            this.backend.flush();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "disconnect dom api from server");
        }

    }

    /**
     * Unlike its neighbours, this lets exceptions from backend.poll reach the caller.
     */
    void sync() {
        this.backend.poll();
    }

    /**
     * Returns whatever the backend's handleRequest reports for the node.
     */
    boolean isSubscribed(XmlNode node) {
        return this.backend.handleRequest(node);
    }

    /**
     * Forwards the node to the backend only while initialized.
     */
    void pushUpdate(XmlNode node) {
        if (!this.initialized) {
            return;
        }

        this.backend.sendMessage(node);
    }

    /**
     * Switches routing settings and re-routes cached IMPLIED and OUTRIGHT books; COMBINED books
     * are not visited. Null input or the current instance is ignored. A book counts as moved when
     * its old and new routes differ, or when the new route is OPTIONS and its subscription's
     * source differs from the back-office route. It counts as unbound when it has no subscription.
     * Moved books are unsubscribed under the old settings, the settings are copied in, and moved
     * and unbound books are registered again.
     */
    void setDataSource(DataSourceSettings newSettings) {
        if (newSettings != null && newSettings != this.dataSource) {
            if (this.debugLogging) {
                StringBuilder builder = StringBuilderPool.borrow();
                builder.append("[.....]DOM: set data source settings");
                ConsoleLogger.println(builder.toString());
                StringBuilderPool.recycle(builder);
            }

            DataSourcesLogger.logText("DOM - set data source settings - START");
            // Routes under the new settings are computed below, so its cache is cleared first.
            newSettings.clearCache();
            // Same lock as clearBooks and reloadRoute, so these passes never overlap on the cache.
            synchronized (this) {
                // books whose route changes, and books without a subscription, keyed by level
                HashMap impliedMoved = new HashMap();
                HashMap impliedUnbound = new HashMap(0);
                Iterator impliedIterator = this.books.iterator(BookMode.IMPLIED);

                while (impliedIterator.hasNext()) {
                    DomBook book = (DomBook) impliedIterator.next();
                    Contract contract = book.getContract();
                    DataSource2 currentType = this.routeOf(this.dataSource, contract);
                    DataSource2 newType = this.routeOf(newSettings, contract);
                    if (currentType != newType) {
                        // Groups are keyed by max levels so each group can be registered again at
                        // a single level.
                        int levels = book.getMaxLevels();
                        ObjectList group = (ObjectList) impliedMoved.get(levels);
                        if (group == null) {
                            group = new ObjectList(1);
                            impliedMoved.put(levels, group);
                        }

                        group.add(contract);
                        continue;
                    }

                    // Only reached when the route is unchanged, since a moved book is registered
                    // again anyway.
                    if (((SubscriptionHandler) book).getSubscription() == null) {
                        int levels = book.getMaxLevels();
                        ObjectList group = (ObjectList) impliedUnbound.get(levels);
                        if (group == null) {
                            group = new ObjectList(1);
                            impliedUnbound.put(levels, group);
                        }

                        group.add(contract);
                        continue;
                    }

                    // With an unchanged OPTIONS route, a subscription served from a source other
                    // than the contract's back-office route is treated as moved.
                    if (newType == DataSource2.OPTIONS) {
                        DataSource2 backOfficeType = OrderRouter.routeBackOffice(contract);
                        if (((SubscriptionHandler) book).getSubscription().getSource() != backOfficeType) {
                            int levels = book.getMaxLevels();
                            ObjectList group = (ObjectList) impliedMoved.get(levels);
                            if (group == null) {
                                group = new ObjectList(1);
                                impliedMoved.put(levels, group);
                            }

                            group.add(contract);
                        }
                    }
                }

                HashMap outrightMoved = new HashMap();
                HashMap outrightUnbound = new HashMap(0);
                Iterator outrightIterator = this.books.iterator(BookMode.OUTRIGHT);

                while (outrightIterator.hasNext()) {
                    DomBook book = (DomBook) outrightIterator.next();
                    Contract contract = book.getContract();
                    DataSource2 currentType = this.routeOf(this.dataSource, contract);
                    DataSource2 newType = this.routeOf(newSettings, contract);
                    if (currentType != newType) {
                        int levels = book.getMaxLevels();
                        ObjectList group = (ObjectList) outrightMoved.get(levels);
                        if (group == null) {
                            group = new ObjectList(1);
                            outrightMoved.put(levels, group);
                        }

                        group.add(contract);
                        continue;
                    }

                    if (((SubscriptionHandler) book).getSubscription() == null) {
                        int levels = book.getMaxLevels();
                        ObjectList group = (ObjectList) outrightUnbound.get(levels);
                        if (group == null) {
                            group = new ObjectList(1);
                            outrightUnbound.put(levels, group);
                        }

                        group.add(contract);
                        continue;
                    }

                    if (newType == DataSource2.OPTIONS) {
                        DataSource2 backOfficeType = OrderRouter.routeBackOffice(contract);
                        if (((SubscriptionHandler) book).getSubscription().getSource() != backOfficeType) {
                            int levels = book.getMaxLevels();
                            ObjectList group = (ObjectList) outrightMoved.get(levels);
                            if (group == null) {
                                group = new ObjectList(1);
                                outrightMoved.put(levels, group);
                            }

                            group.add(contract);
                        }
                    }
                }

                // Unsubscribing must happen before copyFrom. unregisterRoute prefers each
                // subscription's source and otherwise uses this.dataSource, which still holds the
                // old settings here.
                if (impliedMoved.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) impliedMoved.entrySet()) {
                        int level = (Integer) entry.getKey();                        // Level.
                        this.unregisterRoute(((ObjectList) entry.getValue()).getView(), level, DomQuoteMode.IMPLIED);
                    }
                }

                if (outrightMoved.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) outrightMoved.entrySet()) {
                        int level = (Integer) entry.getKey();
                        this.unregisterRoute(((ObjectList) entry.getValue()).getView(), level, DomQuoteMode.OUTRIGHT);
                    }
                }

                // Copied in place, so every later routeOf(this.dataSource, ...) call uses the new
                // settings.
                this.dataSource.copyFrom(newSettings);

                if (impliedMoved.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) impliedMoved.entrySet()) {
                        int level = (Integer) entry.getKey();
                        ObjectList group = (ObjectList) entry.getValue();
                        // registerByType now routes with the new settings. Handlers keep their
                        // identity and only swap subscriptions, and a contract the source did not
                        // answer gets a null subscription.
                        HashMap subscriptions = this.registerByType(group.getView(), level, DomQuoteMode.IMPLIED);

                        for (int index = 0; index < group.size(); ++index) {
                            Contract contract = (Contract) group.get(index);
                            CVS.dom.DomBook subscription = subscriptions == null ? null : (CVS.dom.DomBook) subscriptions.get(contract);
                            SubscriptionHandler handler = (SubscriptionHandler) this.books.get(BookMode.IMPLIED, contract);
                            // The book may have been removed from the cache since the scan, so a
                            // missing handler is skipped.
                            if (handler != null) {
                                handler.setSubscription(subscription);
                            }
                        }

                        group.release();
                    }

                    impliedMoved.clear();
                }

                if (outrightMoved.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) outrightMoved.entrySet()) {
                        int level = (Integer) entry.getKey();
                        ObjectList group = (ObjectList) entry.getValue();
                        HashMap subscriptions = this.registerByType(group.getView(), level, DomQuoteMode.OUTRIGHT);

                        for (int index = 0; index < group.size(); ++index) {
                            Contract contract = (Contract) group.get(index);
                            CVS.dom.DomBook subscription = subscriptions == null ? null : (CVS.dom.DomBook) subscriptions.get(contract);
                            SubscriptionHandler handler = (SubscriptionHandler) this.books.get(BookMode.OUTRIGHT, contract);
                            if (handler != null) {
                                handler.setSubscription(subscription);
                            }
                        }

                        group.release();
                    }

                    outrightMoved.clear();
                }

                // Unbound books get another registration attempt under the new settings, updated
                // the same way as moved ones.
                if (impliedUnbound.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) impliedUnbound.entrySet()) {
                        int level = (Integer) entry.getKey();
                        ObjectList group = (ObjectList) entry.getValue();
                        HashMap subscriptions = this.registerByType(group.getView(), level, DomQuoteMode.IMPLIED);

                        for (int index = 0; index < group.size(); ++index) {
                            Contract contract = (Contract) group.get(index);
                            CVS.dom.DomBook subscription = subscriptions == null ? null : (CVS.dom.DomBook) subscriptions.get(contract);
                            SubscriptionHandler handler = (SubscriptionHandler) this.books.get(BookMode.IMPLIED, contract);
                            if (handler != null) {
                                handler.setSubscription(subscription);
                            }
                        }

                        group.release();
                    }

                    impliedUnbound.clear();
                }

                if (outrightUnbound.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) outrightUnbound.entrySet()) {
                        int level = (Integer) entry.getKey();
                        ObjectList group = (ObjectList) entry.getValue();
                        HashMap subscriptions = this.registerByType(group.getView(), level, DomQuoteMode.OUTRIGHT);

                        for (int index = 0; index < group.size(); ++index) {
                            Contract contract = (Contract) group.get(index);
                            CVS.dom.DomBook subscription = subscriptions == null ? null : (CVS.dom.DomBook) subscriptions.get(contract);
                            SubscriptionHandler handler = (SubscriptionHandler) this.books.get(BookMode.OUTRIGHT, contract);
                            if (handler != null) {
                                handler.setSubscription(subscription);
                            }
                        }

                        group.release();
                    }

                    outrightUnbound.clear();
                }
            }
            DataSourcesLogger.logText("DOM - set data source settings - STOP");
        }
    }

    /**
     * Routing here always asks for the BIDS_ASKS data set.
     */
    private DataSource2 routeOf(DataSourceSettings settings, Contract contract) {
        return OrderRouter.routeOrder(settings, contract, DataSetType.BIDS_ASKS);
    }

    /**
     * The DOM source that serves the data source, as apiFor.
     */
    public DomDataSource get(DataSource2 type) {
        return apiFor(type);
    }

    /**
     * Maps a data source to the object that serves it, checked in order. Null gives null. SERVER
     * gives the backend. OPTIONS gives the order entry API's live feed when that API exists. ERIS
     * gives the stocks feed table. Selectable, listed or enabled sources give the backend. Any
     * other source gives the orders of the market API table entry found by its code, or null.
     */
    public DomDataSource apiFor(DataSource2 type) {
        if (type == null) {
            return null;
        } else if (type == DataSource2.SERVER) {
            return this.backend;
        } else if (type == DataSource2.OPTIONS) {
            OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
            return orderEntry != null ? orderEntry.getLiveFeed() : null;
        } else if (type == DataSource2.ERIS) {
            return ServerAPI.getInstance().getQuoteHandler().getStocks().getFeedTable();
        } else if (DataSourceRegistry.getInstance().isSelectable(type)) {
            return this.backend;
        } else if (DataSourceController.getInstance().getSourceList().indexOf(type) >= 0) {
            return this.backend;
        } else if (DataSourceController.getInstance().isSourceEnabled(type)) {
            return this.backend;
        } else {
            MdpConnection provider = ServerAPI.getInstance().getMarketAPI().getTable().getEntry(type.getCode());
            return provider != null ? provider.getOrders() : null;
        }
    }

    /**
     * True only for a ContractDetails whose settlement is set, tested with a pattern-matching
     * instanceof.
     */
    private boolean hasSettlement(Contract contract) {
        if (contract instanceof ContractDetails details && details.getSettlement() != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds the map from caller contract to cache key, or returns null when no contract needs
     * remapping. Contracts that are not rate, spread, equity or bundle try normalize, then the
     * chain-option mapping for settled contracts, else the API conversion. The other kinds use
     * toStandard when not normalized. A second pass replaces each result with the contract found
     * by display name when that differs. Example: A normalizes to B, and B's display name finds C,
     * so A maps to C.
     */
    private HashMap resolveContracts(ObjectListView contracts) {
        HashMap resolution = null;

        try {
            ContractFactory factory = ContractFactory.getInstance();
            // The factory receives the whole view once, before the per-contract queries below.
            factory.prefetchContracts(contracts);

            for (int index = 0; index < contracts.size(); index++) {
                Contract contract = (Contract) contracts.get(index);
                if (!factory.isRate(contract)
                        && !factory.isSpread(contract)
                        && !factory.isEquity(contract)
                        && !factory.isBundle(contract)) {
                    Contract resolved = factory.normalize(contract);
                    // Only a result that differs from the input is recorded. A null or equal
                    // result falls through to the settlement and conversion checks.
                    if (resolved != null && !resolved.equals(contract)) {
                        if (resolution == null) {
                            resolution = new HashMap(contracts.size() - index);
                        }

                        resolution.put(contract, resolved);
                    } else if (this.hasSettlement(contract)) {
                        Contract linked = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveChainOption(contract);
                        if (linked != null && !linked.equals(contract)) {
                            if (resolution == null) {
                                resolution = new HashMap(contracts.size() - index);
                            }

                            resolution.put(contract, linked);
                        }
                    } else {
                        Contract converted = ContractConverter.toApi(contract);
                        if (converted != null && !converted.equals(contract)) {
                            if (resolution == null) {
                                resolution = new HashMap(contracts.size() - index);
                            }

                            resolution.put(contract, converted);
                        }
                    }
                } else if (!factory.isNormalized(contract)) {
                    Contract standard = factory.toStandard(contract);
                    if (standard != null && !standard.equals(contract)) {
                        if (resolution == null) {
                            resolution = new HashMap(contracts.size() - index);
                        }

                        resolution.put(contract, standard);
                    }
                }
            }

            for (int index = 0; index < contracts.size(); index++) {
                Contract contract = (Contract) contracts.get(index);
                // A contract with no mapping is looked up by its own display name. A mapped one is
                // looked up by the display name of its mapped contract.
                Contract resolved = resolution == null ? null : (Contract) resolution.get(contract);
                if (resolved == null) {
                    Contract byName = factory.findContractByName(contract.getDisplayName());
                    if (byName != null && !contract.equals(byName)) {
                        if (resolution == null) {
                            resolution = new HashMap(contracts.size() - index);
                        }

                        resolution.put(contract, byName);
                    }
                } else {
                    Contract byName = factory.findContractByName(resolved.getDisplayName());
                    if (byName != null && !resolved.equals(byName)) {
                        if (resolution == null) {
                            resolution = new HashMap(contracts.size() - index);
                        }

                        resolution.put(contract, byName);
                    }
                }
            }
        } catch (Throwable e) {
            // On failure, whatever was mapped so far is returned, possibly null.
            ErrorReporter.report(e, this.getClass(), "DoM - resolve contracts");
        }

        return resolution;
    }

    /**
     * Identity fallback: with a null map, or a contract that has no entry, the contract itself is
     * returned. Example: for a map {A to C}, A gives C and B gives B.
     */
    private Contract applyResolution(HashMap resolution, Contract contract) {
        if (resolution == null) {
            return contract;
        } else {
            Contract resolved = (Contract) resolution.get(contract);
            return resolved == null ? contract : resolved;
        }
    }

    /**
     * Delegates to the backend.
     */
    public ServerConfig2 getServerConfig() {
        return this.backend.getServerConfig();
    }

    /**
     * Passes a null snapshot, which reloadPerpetual traces as a general perpetuals reload.
     */
    void reloadPerpetuals() {
        this.reloadPerpetual(null);
    }

    /**
     * Returns at once unless initialized. With debugLogging on, a null snapshot is traced as a
     * general reload, and any other snapshot by its string form.
     */
    void reloadPerpetual(PerpetualsSnapshot snapshot) {
        if (!this.initialized) {
            return;
        }
        if (this.debugLogging) {
            if (snapshot == null) {
                ConsoleLogger.println("[.....]DOM: reload perpetuals");
            } else {
                ConsoleLogger.println("[.....]DOM: reload " + snapshot);
            }
        }
    }

    /**
     * The connection status picks which books reloadRoute refreshes. Connected re-registers books
     * without a subscription, and ready re-registers books that have one. Runs for IMPLIED and
     * then OUTRIGHT, and is ignored when not initialized or when status is null.
     */
    void reloadFromExt(ConnectionStatus2 status) {
        if (this.initialized && status != null) {
            if (this.debugLogging) {
                ConsoleLogger.println("[.....]DOM: reload from EXT");
            }
            boolean connected = status.isConnected();
            boolean ready = status.isReady();
            this.reloadRoute(BookMode.IMPLIED, DomQuoteMode.IMPLIED, connected, ready);
            this.reloadRoute(BookMode.OUTRIGHT, DomQuoteMode.OUTRIGHT, connected, ready);
        }
    }

    /**
     * Looks only at books whose settings route is OPTIONS or EXTERNAL. A book is re-registered
     * when it matches the flags, was a SERVER fallback, had no back-office route, or its
     * back-office route is not OPTIONS. Each such contract is unsubscribed and then registered
     * again at its max levels, and its handler takes the new subscription.
     */
    private void reloadRoute(BookMode mode, DomQuoteMode quoteMode, boolean reloadUnbound, boolean reloadBound) {
        synchronized (this) {
            HashMap toRegister = new HashMap(1);
            HashMap toUnregister = new HashMap(1);
            Set pendingSet = quoteMode == DomQuoteMode.IMPLIED ? this.impliedPendingSet : this.outrightPendingSet;
            Set nullSet = quoteMode == DomQuoteMode.IMPLIED ? this.impliedNullSet : this.outrightNullSet;
            Iterator iterator = this.books.iterator(mode);

            while (iterator.hasNext()) {
                SubscriptionHandler handler = (SubscriptionHandler) iterator.next();
                Contract contract = handler.getContract();
                DataSource2 type = OrderRouter.routeOrder(this.dataSource, contract, DataSetType.BIDS_ASKS);
                if (type != DataSource2.OPTIONS && type != DataSource2.EXTERNAL) {
                    continue;
                }

                // Boxed so it can key both maps, which group contracts by max levels.
                Integer level = handler.getMaxLevels();
                CVS.dom.DomBook subscription = handler.getSubscription();
                if (subscription == null && reloadUnbound
                        || subscription != null && reloadBound
                        || pendingSet.contains(contract)
                        || nullSet.contains(contract)
                        || OrderRouter.routeBackOffice(contract) != DataSource2.OPTIONS) {
                    ObjectList unregisterGroup = (ObjectList) toUnregister.get(level);
                    if (unregisterGroup == null) {
                        unregisterGroup = new ObjectList();
                        toUnregister.put(level, unregisterGroup);
                    }

                    unregisterGroup.add(contract);
                    ObjectList registerGroup = (ObjectList) toRegister.get(level);
                    if (registerGroup == null) {
                        registerGroup = new ObjectList();
                        toRegister.put(level, registerGroup);
                    }

                    registerGroup.add(contract);
                }
            }

            // Both maps receive the same contracts, so an empty pair means nothing qualified.
            if (toRegister.size() == 0 && toUnregister.size() == 0) {
                return;
            }

            // Every selected contract is unsubscribed, through routeOf(contract, quoteMode),
            // before any is registered again.
            for (Map.Entry entry : (Set<Map.Entry>) toUnregister.entrySet()) {
                int level = (Integer) entry.getKey();
                this.unregisterRoute(((ObjectList) entry.getValue()).getView(), level, quoteMode);
            }

            for (Map.Entry entry : (Set<Map.Entry>) toRegister.entrySet()) {
                int level = (Integer) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();
                HashMap subscriptions = this.registerByType(group.getView(), level, quoteMode);

                for (int index = 0; index < group.size(); ++index) {
                    Contract contract = (Contract) group.get(index);
                    CVS.dom.DomBook subscription = subscriptions == null ? null : (CVS.dom.DomBook) subscriptions.get(contract);
                    SubscriptionHandler handler = (SubscriptionHandler) this.books.get(mode, contract);
                    if (handler != null) {
                        handler.setSubscription(subscription);
                    }
                }

                group.release();
            }
        }

    }

    /**
     * Splits contracts by back-office route into the caller's groups map and puts null routes into
     * unrouted. Each new group list is sized to the contracts remaining.
     */
    private void partitionByRoute(ObjectListView contracts, HashMap groups, ObjectList unrouted) {
        for (int index = 0; index < contracts.size(); ++index) {
            Contract contract = (Contract) contracts.get(index);
            DataSource2 type = OrderRouter.routeBackOffice(contract);
            if (type == null) {
                unrouted.add(contract);
            } else {
                ObjectList group = (ObjectList) groups.get(type);
                if (group == null) {
                    group = new ObjectList(contracts.size() - index);
                    groups.put(type, group);
                }

                group.add(contract);
            }
        }

    }
}
