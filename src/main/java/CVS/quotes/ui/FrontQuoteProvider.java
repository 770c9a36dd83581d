/*
 * Tracks the ItemStore entries that need quotes and keeps their server quote registrations in step
 * with each entry's isDirty state and a FORE or BACK priority. subscribe records new entries and
 * hands them to a RegisterContractsThread, which splits them with BidAskSnapshot and calls
 * routeContracts. That method resolves contract names, sorts them into stocks, other contracts
 * and, when unbatched, perpetuals, then registers or snapshots them and loads the returned quotes
 * into the entries. setPriority queues register and unregister tasks on the "FQP" context, release
 * unregisters everything first, and resolved contracts are cached by name until
 * rebuildSubscriptions clears the cache.
 */
package CVS.quotes.ui;

import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.test.InstanceMonitor;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

class FrontQuoteProvider extends LifecycleObject {

    /**
     * Set only when the application runs in GUI mode; gates the console listing of every register,
     * snapshot and unregister call.
     */
    private boolean debugLogging;
    /**
     * Entries that have been subscribed, kept free of duplicates by indexOfEqual; subscribe also
     * uses it as its lock.
     */
    private ObjectList registeredContracts;

   public FrontQuoteProvider() {
        debugLogging = CVSApplication.isGuiMode();

        // Paired with the onInstanceReleased call in finalize so the monitor can count live
        // instances of this class.
        InstanceMonitor.getInstance().onInstanceCreated(getClass());

        registeredContracts = new ObjectList();

   }

   @Override
   public void release() {


        if (isReleased2()) {
            return;
        }

        // Unregisters every tracked contract from the quote server before the list that records
        // them is released.
        refreshBidAsk();

        registeredContracts.release();

        super.release();

   }

   @Override
   protected void finalize() throws Throwable {
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }


    public void onContractAdded(ItemStore item) {

    }

    public void onContractRemoved(ItemStore item) {

    }

    /**
     * The thread receives the given list itself, not a copy.
     */
    private void startRegistration(ObjectList contracts, boolean sync) {

        Thread thread = new RegisterContractsThread(this, "FQP - register contracts", contracts);

        // With sync set, run() does the registration on the calling thread and returns when it is
        // done; otherwise a new thread does it.
        if (sync) {
            thread.run();
        } else {
            thread.start();
        }

    }

    /**
     * Route contracts either to server-side snapshot or registration subsystem.
     */
    final void routeContracts(ObjectListView group, ObjectListView contracts, BidAskMode mode) {

        ObjectList regular = null;
        ObjectList stocks = null;
        ObjectList instantSnapshot = null;
        ContractFactory factory = ContractFactory.getInstance();

        // shouldBatch is constant true, so this first loop runs and perpetual contracts are
        // registered like the others rather than snapshotted.
        boolean batched = shouldBatch();

        if (batched) {

            for (int i=0; i<contracts.size(); i++) {

                // Names that the factory cannot resolve are skipped without notice.
                Contract c = lookupContract((String) contracts.get(i));

                if (c == null) {
                    continue;
                }

                if (factory.isStock(c)) {

                    if (stocks == null) {
                        stocks = new ObjectList();
                    }

                    stocks.add(c);

                } else {
                    if (regular == null) {
                        // Presized to the names still left: the first non-stock found at index 2
                        // of 10 names gives room for 8.
                        regular = new ObjectList(contracts.size()-i);
                    }
                    regular.add(c);
                }
            }

        } else {

            // Unbatched path: the same split, but perpetual contracts are set aside for a one-shot
            // snapshot instead of a registration.
            for (int i=0; i<contracts.size(); i++) {

                Contract c = lookupContract((String) contracts.get(i));

                if (c == null) {
                    continue;
                }

                if (c.isPerpetual()) {
                    if (instantSnapshot == null) {
                        instantSnapshot = new ObjectList();
                    }
                    instantSnapshot.add(c);
                    continue;
                }

                if (factory.isStock(c)) {

                    if (stocks == null) {
                        stocks = new ObjectList();
                    }

                    stocks.add(c);

                } else {
                    if (regular == null) {
                        regular = new ObjectList(contracts.size()-i);
                    }
                    regular.add(c);
                }
            }

        }


        // Each list only carries contracts for one call and is released right after it.
        if (regular != null) {
            registerContracts(group, regular.getView(), mode);
            regular.release();
        }

        if (stocks != null) {
            // Stocks are registered only under FORE priority; under BACK they are collected and
            // dropped, and setPriority registers them when the priority returns to FORE.
            if (priority == DrawerListener.FORE) {
                registerContracts(group, stocks.getView(), mode);
            }
            stocks.release();
        }

        if (instantSnapshot != null) {
            snapshotContracts(group, instantSnapshot.getView(), mode);
            instantSnapshot.release();
        }

    }

    /**
     * Undoes routeContracts for the given entries: each entry's contract names are resolved, and
     * stocks and other contracts are unregistered with unregMode. Perpetual contracts, which the
     * unbatched routeContracts snapshots instead of registering, are gathered here only to be
     * released.
     */
    private void dispatchBidAsk(ObjectListView snapshot, BidAskMode unregMode) {

        ObjectList regular = null;
        ObjectList stocks = null;
        ObjectList instantSnapshot = null;
        ContractFactory factory = ContractFactory.getInstance();
        boolean batched = shouldBatch();

        for (int i=0; i<snapshot.size(); i++) {

            ItemStore item = (ItemStore) snapshot.get(i);
            // Each entry enumerates its contract names as Strings.
            Enumeration contracts = item.elements();

            while (contracts.hasMoreElements()) {

                Contract c = lookupContract((String) contracts.nextElement());

                if (c == null) {
                    continue;
                }

                if (!batched && c.isPerpetual()) {
                    if (instantSnapshot == null) {
                        instantSnapshot = new ObjectList();
                    }
                    instantSnapshot.add(c);
                    continue;
                }

                if (factory.isStock(c)) {

                    if (stocks == null) {
                        stocks = new ObjectList();
                    }

                    stocks.add(c);

                } else {

                    if (regular == null) {
                        regular = new ObjectList();
                    }

                    regular.add(c);
                }

            }
        }

        if (regular != null) {
            unregisterContracts(snapshot, regular.getView(), unregMode);
            regular.release();
        }

        if (stocks != null) {
            unregisterContracts(snapshot, stocks.getView(), unregMode);
            stocks.release();
        }

        if (instantSnapshot != null) {
            instantSnapshot.release();
        }

    }

    private void refreshBidAsk() {

        // Unregisters all tracked contracts, each partition with its own mode. Top items are
        // unregistered at NO_BID_ASK under BACK priority, where setPriority moved them.
        BidAskSnapshot snapshot = new BidAskSnapshot(registeredContracts.getView());

        if (snapshot.getNoBidAskContracts() != null) {
            dispatchBidAsk(snapshot.getNoBidAskContracts(), BidAskMode.NO_BID_ASK);
        }

        if (snapshot.getTopContracts() != null) {
            dispatchBidAsk(snapshot.getTopContracts(),
                    priority == DrawerListener.FORE ? BidAskMode.TOP_BID_ASK : BidAskMode.NO_BID_ASK);
        }

        // Frees the partition; this must come after both dispatches, which read its views.
        snapshot.release();

    }

    /**
     * The whole body holds the registeredContracts lock, so two concurrent subscribe calls cannot
     * interleave their filtering and their additions to the tracked list.
     */
    public void subscribe(ObjectList items, boolean synchroThread) {

        synchronized (registeredContracts) {

            if (shouldBatch()) {

                ObjectList snapshot = new ObjectList();

                for (int i=0; i<items.size(); i++) {
                    ItemStore item = (ItemStore) items.get(i);

                    // Entries that are already tracked are left out, so a repeated subscribe does
                    // not register their contracts again.
                    if (registeredContracts.indexOfEqual(item) >= 0) {
                        continue;
                    }

                    snapshot.add(item);
                }

                // No thread is started when every given entry was already tracked.
                if (snapshot.size() > 0) {
                    startRegistration(snapshot, synchroThread);
                }

            } else {

                // Unbatched, every tracked contract is unregistered first and the whole given list
                // is then registered again.
                refreshBidAsk();
                startRegistration(items, synchroThread);

            }


            // Adds only the entries not yet tracked, and only after registration has started; with
            // an asynchronous thread that registration can still be running.
            for (int i=0; i<items.size(); i++) {
                ItemStore item = (ItemStore) items.get(i);
                if (registeredContracts.indexOfEqual(item) < 0) {
                    registeredContracts.add(item);
                }
            }

        }

    }

    /**
     * Re-registers every tracked entry from scratch. It clears the contract cache so names are
     * resolved again, then routes the contracts of top entries with TOP_BID_ASK and those of
     * no-bid-ask entries with NO_BID_ASK. The mode does not depend on priority here, though
     * routeContracts still drops stocks under BACK.
     */
    protected void rebuildSubscriptions() {

        contractCache.clear();

        if (registeredContracts.size() == 0) {
            return;
        }

        HashSet contracts = new HashSet();

        for (int i=0; i<registeredContracts.size(); i++) {
            contracts.addAll(((ItemStore)registeredContracts.get(i)).items());
        }

        BidAskSnapshot snapshot = new BidAskSnapshot(registeredContracts.getView());

        // Top entries are routed first, then the no-bid-ask entries.
        if (snapshot.getTopContracts() != null) {

            ObjectList items = new ObjectList();

            for (ItemStore item : (Iterable<ItemStore>) snapshot.getTopContracts()) {
                // items() yields contract names; the names of all entries in the partition go into
                // one list so a single routeContracts call covers them.
                items.addAll(item.items().iterator());
            }

            // Skips the server call when the entries hold no contracts.
            if (items.size() > 0) {
                routeContracts(snapshot.getTopContracts(),
                        items.getView(),
                        BidAskMode.TOP_BID_ASK);
            }

            items.release();
        }

        if (snapshot.getNoBidAskContracts() != null) {

            ObjectList items = new ObjectList();

            for (ItemStore item : (Iterable<ItemStore>) snapshot.getNoBidAskContracts()) {
                items.addAll(item.items().iterator());
            }

            if (items.size() > 0) {
                routeContracts(snapshot.getNoBidAskContracts(), items.getView(),
                        BidAskMode.NO_BID_ASK);
            }

            items.release();

        }

        snapshot.release();

    }

    /**
     * Constant true, so subscribe registers only untracked entries, routeContracts takes its
     * batched loop and dispatchBidAsk never sets perpetual contracts apart.
     */
    private boolean shouldBatch() {
        return true;
    }

    /**
     * Maps a contract name to its resolved Contract; lookupContract fills it on demand and
     * rebuildSubscriptions empties it. Hashtable throws on a null key, which is why lookupContract
     * returns early for null names.
     */
    private Hashtable contractCache = new Hashtable();

    private Contract lookupContract(String name) {

        if (name == null) {
            return null;
        }

        Contract c = (Contract) contractCache.get(name);

        // Only contracts that are found get cached, so an unknown name goes to the factory again
        // on every lookup.
        if (c == null) {
            c = ContractFactory.getInstance().findContract(name);
            if (c != null) {
                contractCache.put(name, c);
            }
        }

        return c;
    }

    /**
     * Asks for a one-time snapshot of quotes instead of a registration, then loads the result into
     * each entry the same way registerContracts does.
     */
    private void snapshotContracts(ObjectListView items, ObjectListView contracts, BidAskMode bidAskMode) {

        if (debugLogging) {
            logContracts("[...]FQP@"+bidAskMode+" - snapshoting contracts:", contracts);
        }

        ObjectListView response;

        response = ServerAPI.getInstance().getQuoteHandler()
                    .snapshotQuotes(contracts, bidAskMode);

        // Keyed by getUnderlying().toString(); null responses are skipped, and a later response
        // with the same key replaces an earlier one.
        Hashtable quotes = new Hashtable(contracts.size());

        for (int i=0; i<response.size(); i++) {

            QuoteModel perpetual = (QuoteModel) response.get(i);

            if (perpetual != null) {
                quotes.put(perpetual.getUnderlying().toString(), perpetual);
            }

        }

        // Every entry receives the whole table, not only the quotes for its own contracts.
        for (int i=0; i<items.size(); i++) {
            ((ItemStore) items.get(i)).load(quotes);
        }

    }

    /**
     * Registers the contracts in the given mode and loads the response into every entry; it is
     * package-private so that RegisterContractsTask can call it from the FQP context.
     */
    final void registerContracts(ObjectListView items, ObjectListView contracts, BidAskMode bidAskMode) {

        if (debugLogging) {
            logContracts("[...]FQP@"+bidAskMode+" - registering contracts:", contracts);
        }

        ObjectListView response;

        response = ServerAPI.getInstance().getQuoteHandler()
                    .fetchQuotes(contracts, bidAskMode);

        Hashtable quotes = new Hashtable(contracts.size());

        for (int i=0; i<response.size(); i++) {

            QuoteModel mdl = (QuoteModel) response.get(i);

            if (mdl == null) {
                continue;
            }

            // A later model with the same underlying key overwrites an earlier one.
            quotes.put(mdl.getUnderlying().toString(), mdl);

        }

        for (int i=0; i<items.size(); i++) {
            ((ItemStore) items.get(i)).load(quotes);
        }

    }

    /**
     * Only tells the quote handler to drop the contracts in the given mode; nothing is loaded into
     * the entries.
     */
    final void unregisterContracts(ObjectListView items, ObjectListView contracts, BidAskMode bidAskMode) {

        if (debugLogging) {
            logContracts("[...]FQP@"+bidAskMode+" - unregistering contracts:", contracts);
        }

        ServerAPI.getInstance()
                .getQuoteHandler().unregisterQuotes(contracts, bidAskMode);

    }

    /**
     * Prints the message, then the contracts separated by ", " (for example A, B, C), and flushes
     * the log once at the end.
     */
    private void logContracts(String message, ObjectListView contracts) {

        ConsoleLogger.print(message);

        for (int i=0; i<contracts.size(); i++) {

            if (i > 0) {
                ConsoleLogger.print(", ");
            }

            ConsoleLogger.print(contracts.get(i));

        }

        ConsoleLogger.flushLog();

    }

    /**
     * Volatile because RegisterContractsThread reads it through getPriority on its own thread
     * while setPriority may change it; it starts at FORE.
     */
    private volatile DrawerListener priority = DrawerListener.FORE;

    /**
     * Sets a new priority and resubmits the quote registrations of the
     * tracked contracts for it.
     * 
     * @param listener Priority to set.
     */
    public void setPriority(DrawerListener listener) {

        // A null or unchanged priority does nothing, so repeated calls queue no duplicate tasks.
        if (listener == null || priority == listener) {
            return;
        }

        // Set before the tasks are built, so any routeContracts call that runs from now on already
        // sees the new priority.
        priority = listener;

        ContractFactory factory = ContractFactory.getInstance();
        BidAskSnapshot snapshot = new BidAskSnapshot(registeredContracts.getView());


        // Top entries: their stocks move between a TOP_BID_ASK registration and none, and their
        // other contracts switch between TOP_BID_ASK and NO_BID_ASK registrations.
        if (snapshot.getTopContracts() != null) {

            ObjectList stocks = null;
            ObjectList regular = null;

            for (ItemStore item : (Iterable<ItemStore>) snapshot.getTopContracts()) {

                for (Enumeration contracts = item.elements(); contracts.hasMoreElements(); ) {

                    Contract c = lookupContract((String) contracts.nextElement());

                    if (c == null) {
                        continue;
                    }

                    if (factory.isStock(c)) {

                        if (stocks == null) {
                            stocks = new ObjectList();
                        }

                        stocks.add(c);

                    } else {

                        if (regular == null) {
                            regular = new ObjectList();
                        }

                        regular.add(c);
                    }

                }
            }

            if (stocks != null) {

                if (debugLogging) {
                    logContracts("[..]FQP-BA @" + (listener == DrawerListener.FORE ? "FOREGROUND" : "BACKGROUND") + " - front contracts:", stocks.getView());
                }

                // Copies the partition view into a list that the task owns, because the task
                // releases its lists and may run after snapshot.release() at the end of this
                // method.
                ObjectList pagesCopy = new ObjectList(snapshot.getTopContracts().size());
                pagesCopy.addAll(snapshot.getTopContracts());

                // FORE registers the stocks with TOP_BID_ASK; BACK unregisters them in that same
                // mode.
                if (listener == DrawerListener.FORE) {
                	RegisterContractsTask task = new RegisterContractsTask(this, pagesCopy, stocks, BidAskMode.TOP_BID_ASK);
                	ContextRegistry.getOrCreateInstance().getContext("FQP").submit(task);
                } else {
                	UnregisterContractsTask task = new UnregisterContractsTask(this, pagesCopy, stocks, BidAskMode.TOP_BID_ASK);
                	ContextRegistry.getOrCreateInstance().getContext("FQP").submit(task);
                }

            }

            if (regular != null) {

                if (debugLogging) {
                    logContracts("[..]FQP-BA @"+ (listener==DrawerListener.FORE ? "FOREGROUND" : "BACKGROUND") +" - back contracts:", regular.getView());
                }

                ObjectList pagesCopy = new ObjectList(snapshot.getTopContracts().size());
                pagesCopy.addAll(snapshot.getTopContracts());

                // Under FORE, non-stock top contracts are registered at TOP_BID_ASK and their
                // NO_BID_ASK registration is dropped; under BACK it is the reverse.
                if (listener == DrawerListener.FORE) {

                    // The register task gets copies made by copyRange and the unregister task gets
                    // the originals, because each task releases both of its lists when it runs and
                    // no list may be released twice.
                    RegisterContractsTask task = new RegisterContractsTask(this,
                    		pagesCopy.copyRange(0, pagesCopy.size()),
                    		regular.copyRange(0, regular.size()),
                    		BidAskMode.TOP_BID_ASK);
                   	ContextRegistry.getOrCreateInstance().getContext("FQP").submit(task);

                	UnregisterContractsTask uTask = new UnregisterContractsTask(this, pagesCopy, regular, BidAskMode.NO_BID_ASK);
                  	ContextRegistry.getOrCreateInstance().getContext("FQP").submit(uTask);

                } else {

                	RegisterContractsTask task = new RegisterContractsTask(this,
                			pagesCopy.copyRange(0, pagesCopy.size()),
                			regular.copyRange(0, regular.size()),
                			BidAskMode.NO_BID_ASK);
                	ContextRegistry.getOrCreateInstance().getContext("FQP").submit(task);

                	UnregisterContractsTask uTask = new UnregisterContractsTask(this, pagesCopy, regular, BidAskMode.TOP_BID_ASK);
                  	ContextRegistry.getOrCreateInstance().getContext("FQP").submit(uTask);                	
                }

            }

        }

        // No-bid-ask entries: only their stocks change, registered with NO_BID_ASK under FORE and
        // unregistered under BACK; their other contracts keep their registration.
        if (snapshot.getNoBidAskContracts() != null) {

            ObjectList stocks = null;

            for (ItemStore item : (Iterable<ItemStore>) snapshot.getNoBidAskContracts()) {

                for (Enumeration contracts = item.elements(); contracts.hasMoreElements(); ) {

                    Contract c = lookupContract((String) contracts.nextElement());

                    if (c == null) {
                        continue;
                    }

                    if (factory.isStock(c)) {

                        if (stocks == null) {
                            stocks = new ObjectList();
                        }

                        stocks.add(c);

                    }

                }
            }

            if (stocks != null) {

                if (debugLogging) {
                    logContracts("[..]FQP-TD @" + (listener==DrawerListener.FORE ? "FOREGROUND" : "BACKGROUND") + " - front contracts:", stocks.getView());
                }

                ObjectList pagesCopy = new ObjectList(snapshot.getNoBidAskContracts().size());
                pagesCopy.addAll(snapshot.getNoBidAskContracts());

                if (listener == DrawerListener.FORE)
                {
                    RegisterContractsTask task = new RegisterContractsTask(this, pagesCopy, stocks, BidAskMode.NO_BID_ASK);
                    ContextRegistry.getOrCreateInstance().getContext("FQP").submit(task);
                }
                else
                {
                    UnregisterContractsTask task = new UnregisterContractsTask(this, pagesCopy, stocks, BidAskMode.NO_BID_ASK);
                    ContextRegistry.getOrCreateInstance().getContext("FQP").submit(task);
                }

            }

        }

        // Releases the partition; each submitted task holds its own list of entries.
        snapshot.release();

    }

    /**
     * RegisterContractsThread reads this when it runs to pick the mode for top entries.
     */
    public DrawerListener getPriority() {
        return priority;
    }

}
