/*
 * Tracks quote subscriptions for a set of contracts, keeping one ContractEntry per contract in a
 * Hashtable and pushing fetched quotes to registered ResultCallback listeners. register and
 * unregister update the entries first. They then pass the contracts that need a back-end request
 * to a started task or, when now is set, straight to registerBatch. registerBatch and
 * unregisterBatch split contracts with ContractPartition: the first group always goes to the quote
 * handler, the second only while mode is FORE. setMode flips that mode and posts a task on the
 * "QB" context for stock contracts, and release unregisters still-subscribed contracts before
 * clearing the map.
 */
package CVS.quoteboard;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractPartition;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ContractsController
extends LifecycleObject
{

  // Constructs..
  // ---------------------------------------------------------------------------

  public ContractsController(QuoteBoardPane qb)
  {
    this.quoteBoard = qb;
    this.contracts = new Hashtable<Contract,ContractEntry>();
    this.listeners = new Vector<Object>();
  }

  // Releases..
  // ---------------------------------------------------------------------------

  @Override
  public void release()
  {
    // Returns at once when isReleased2 reports an earlier release, so repeated calls skip the
    // unsubscribe and clear steps.
    if (this.isReleased2()) { return; }

    // send unsubscribe
    // -------------------------------------------------------------------------

    this.quoteBoard = null;
    // Must run before contracts.clear(), since removeStale reads the map to find which subscribed
    // contracts to unregister.
    this.removeStale();

    // clear...
    // -------------------------------------------------------------------------

    this.contracts.clear();
    this.listeners.removeAllElements();

    super.release();
  }

  private void removeStale()
  {
    Enumeration enumeration = this.contracts.keys();

    // Keys are collected first and unregistered afterwards in one batch, rather than calling the
    // quote handler per contract while enumerating.
    ObjectList stale = new ObjectList();
    while (enumeration.hasMoreElements()) {
      Contract contract = (Contract) enumeration.nextElement();

      ContractEntry contract_data = (ContractEntry) this.contracts.get(contract);
      if (contract_data == null) { continue; }
      // Only contracts whose entry still reports a subscription are handed to unregisterBatch.
      if (!contract_data.isSubscribed()) { continue; }

      stale.add(contract);
    }

    // unregisterBatch returns at once on an empty view, so a map with no subscribed entries makes
    // no back-end call.
    this.unregisterBatch(stale.getView());
    // The list is released only after the batch call, because the view passed to it comes from
    // this list.
    stale.release();
  }

  // -------------------------------------------------------------------------

  public void register(Vector contracts, boolean now)
  {
    // missing receives only contracts that need a fresh back-end request, meaning new entries and
    // entries no longer subscribed; every non-null contract still gets subscribe() on its entry.
    ObjectList missing = new ObjectList();
    this.registerInto(contracts, missing);

    // With now set, the request runs on the calling thread; otherwise it is deferred to a started
    // task.
    if (now) { this.registerBatch(missing.getView()); }

    else {

      // The task that shows a loading message is used only when a quote board is attached and
      // reports frame changes; after release quoteBoard is null, so RegisterTask is used instead.
      if ((this.quoteBoard != null) && this.quoteBoard.hasFrameChanges()) {

        String msg = Messages.getMessage("General",
          "id_loading_contract_data"
        );
        // The final true marks this as a register batch; unregister builds the same task with
        // false.
        ContractsBatchTask adesc = new ContractsBatchTask(
          this, this.quoteBoard, msg, missing, true
        );
        adesc.start();
      }

      else {

        RegisterTask work = new RegisterTask(
          this, "QB - register contracts controller", missing
        );
        work.start();
      }
    }
  }

  // -------------------------------------------------------------------------

  private void registerInto(Vector contracts, ObjectList missing)
  {

    // Null elements are skipped, and any other element must be a Contract or the cast throws
    // ClassCastException.
    for (int i = 0; i < contracts.size(); i++) {

      Contract contract = (Contract) contracts.elementAt(i);
      if (contract == null) { continue; }

      // check if should fetch data for this underlying
      // .......................................................................

      ContractEntry contract_data = (ContractEntry) this.contracts.get(contract);
      if (contract_data == null) {

        // A contract seen for the first time gets a new entry owned by this controller and is
        // queued for fetching.
        contract_data = new ContractEntry(this);
        this.contracts.put(contract, contract_data);

        // indexOf keeps a contract that appears twice in the input from being queued twice.
        if (missing.indexOf(contract) < 0) {
          missing.add(contract);
        }
      }

      else if (!contract_data.isSubscribed()) {

        // An existing entry that no longer reports a subscription is reset with unsubscribe() and
        // queued again, so its data is fetched anew.
        contract_data.unsubscribe();

        if (missing.indexOf(contract) < 0) {
          missing.add(contract);
        }
      }

      // ----- add contract subscriber
      contract_data.subscribe();
    }
  }

  // -------------------------------------------------------------------------

  final void registerBatch(ObjectListView contracts)
  {
    // Empty input returns before a ContractPartition is built, so there is neither a back-end call
    // nor a partition release.
    if (contracts.size() == 0) { return; }

    // partition contracts in back end & front end contracts
    //.........................................................................

    ContractPartition partition = new ContractPartition(contracts);

    // handle back end
    // .......................................................................

    if (partition.getFirst() != null) {

      ObjectListView backend = partition.getFirst();
      this.registerContracts(backend);  // run always
    }

    // handle front end
    // .......................................................................

    if (partition.getSecond() != null) {

      ObjectListView frontend = partition.getSecond();
      // The second group is logged whatever the mode, tagged with the current one.
      if (logEnabled) {
        String selector = (mode == Layer.FORE ? "FOREGROUND" : "BACKGROUND");
        logContracts("[..]QB @" + selector + " - front contracts:", frontend);
      }
      // While mode is anything but FORE, the second group gets no quote request here.
      if (mode == Layer.FORE) {
        this.registerContracts(frontend);
      }
    }

    // release dynamic object created by partitioner
    partition.release();
  }

  final void unregisterBatch(ObjectListView contracts)
  {
    // Mirrors registerBatch step by step, but calls unregisterContracts for each group.
    if (contracts.size() == 0) { return; }

    // partition contracts in back end & front end contracts
    //.........................................................................

    ContractPartition partition = new ContractPartition(contracts);

    // handle back end
    // .......................................................................

    if (partition.getFirst() != null) {

      ObjectListView backend = partition.getFirst();
      this.unregisterContracts(backend);
    }

    // handle front end
    // .......................................................................

    if (partition.getSecond() != null) {

      ObjectListView frontend = partition.getSecond();
      if (logEnabled) {
        String selector = (mode == Layer.FORE ? "FOREGROUND" : "BACKGROUND");
        logContracts("[..]QB @" + selector + " - front contracts:", frontend);
      }
      // As in registerBatch, the second group is unregistered only in FORE mode.
      if (mode == Layer.FORE) {
        this.unregisterContracts(frontend);
      }
    }

    // release dynamic object created by partitioner
    partition.release();
  }

  // ---------------------------------------------------------------------------

  public void unregister(Vector contracts)
  {
    // missing gathers only contracts whose entries report no subscription after markRemoving();
    // just those are sent for back-end removal.
    ObjectList missing = new ObjectList();

    // check if should unregister data fetching for these underlying(s)
    // .........................................................................

    for (int i = 0; i < contracts.size(); i++) {

      Contract contract = (Contract) contracts.elementAt(i);
      if (contract == null) { continue; }

      ContractEntry contract_data = (ContractEntry) this.contracts.get(contract);
      if (contract_data == null) { continue; }

      contract_data.markRemoving();
      // An entry that still reports a subscription after markRemoving() keeps its quote and is not
      // unregistered.
      if (contract_data.isSubscribed()) { continue; }

      contract_data.unsubscribe();
      // The stored quote is cleared before the removal task runs; the entry itself stays in the
      // map.
      contract_data.setQuote(null);

      if (missing.indexOf(contract) < 0) {
        missing.add(contract);
      }
    }

    // -------------------------------------------------------------------------

    String msg = Messages.getMessage("General", "id_removing_contract_data");
    // The task is started even when missing is empty; false marks it as a removal batch, matching
    // the id_removing_contract_data message.
    ContractsBatchTask adesc = new ContractsBatchTask(
      this, this.quoteBoard, msg, missing, false
    );
    adesc.start();
  }

  // Enlisting..
  // ---------------------------------------------------------------------------

  final void registerContracts(ObjectListView contracts)
  {
    if (logEnabled) {
      logContracts("[...]QB - registering contracts:", contracts);
    }

    // fetch data from quote handler and cycle through supplied data
    // -------------------------------------------------------------------------

    for(QuoteModel quote : (Iterable<QuoteModel>) ServiceLocator.getInstance().getQuoteHandler()
        .fetchQuotes(contracts, BidAskMode.NO_BID_ASK)) {

      // Quotes are matched back to entries by their underlying contract; a quote whose contract
      // has no entry is dropped without notifying anyone.
      Contract contract = quote.getUnderlying();

      // store the quote and notify listeners
      ContractEntry contract_data = (ContractEntry) this.contracts.get(contract);
      if (contract_data != null) {
        contract_data.setQuote(quote);
        // Listeners receive the value read back from the entry, not the raw fetched quote,
        // together with a null contract list.
        this.notifyListeners(contract_data.getQuote(), null);
      }
    }
  }

  // Ending..
  // ---------------------------------------------------------------------------

  final void unregisterContracts(ObjectListView contracts)
  {
    // Only logs and forwards the view to the quote handler, with the same NO_BID_ASK mode used
    // when fetching; map entries are left untouched.
    if (logEnabled) {
      logContracts("[...]QB - unregistering contracts:", contracts);
    }

    // unsubscribe quote handler for removed contracts
    // ..........................................................................

    ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(contracts, BidAskMode.NO_BID_ASK);
  }

  // ---------------------------------------------------------------------------

  public void addListener(ResultCallback listener)
  {
    // Duplicates are not filtered, so a listener added twice is called twice per update, and each
    // removeListener call drops one occurrence.
    this.listeners.addElement(listener);
  }

  public void removeListener(ResultCallback listener)
  {
    this.listeners.removeElement(listener);
  }

  // ---------------------------------------------------------------------------

  public void fireUpdates(Vector contracts)
  {
    // Each element is cast to Contract; contracts without an entry are skipped, and known ones
    // notify with whatever quote the entry holds, which may be null.
    for (Contract contract : (Vector<Contract>)contracts) {

      ContractEntry contract_data = (ContractEntry) this.contracts.get(contract);

      if (contract_data == null) { continue; }

      this.notifyListeners(contract_data.getQuote(), null);
    }
  }

  // ---------------------------------------------------------------------------

  private void notifyListeners(QuoteModel quote, ObjectListView contracts)
  {
    for (int i = 0; i < this.listeners.size(); i++) {

      ResultCallback listener = (ResultCallback) this.listeners.elementAt(i);

      // A failing listener is reported and skipped, so later listeners in the Vector still get the
      // update.
      try {
        listener.onResult(quote, contracts);
      }

      catch(Exception ex) {
        String msg = "Modules/QuoteBoard/ContractsController - quoteUpdated";
        ErrorReporter.report(ex, this.getClass(), msg);
      }
    }
  }

  // ---------------------------------------------------------------------------

  public QuoteModel getContract(Contract contract)
  {
    // Null input returns null before reaching Hashtable.get, which throws NullPointerException for
    // a null key.
    if (contract == null) { return null; }
    ContractEntry contractEntry = (ContractEntry) this.contracts.get(contract);
    return contractEntry != null ? contractEntry.getQuote() : null;
  }

  // ---------------------------------------------------------------------------

  public ObjectListView collectContracts()
  {
    ObjectList contracts = new ObjectList();

    for(Enumeration e = this.contracts.elements(); e.hasMoreElements(); ) {

      ContractEntry contractEntry = (ContractEntry) e.nextElement();
      if (contractEntry == null) { continue; }

      // Contracts are taken from the stored quote's underlying rather than the map key, and
      // entries without a quote are left out.
      QuoteModel quote = contractEntry.getQuote();

      if (quote == null) { continue; }

      Contract contract = quote.getUnderlying();
      if (contract == null) { continue; }

      contracts.add(contract);
    }

    return contracts.getView();
  }

  // ---------------------------------------------------------------------------

  /** registers again every contract that has no quote yet */
  public void refreshMissing()
  {
    ObjectList missing = new ObjectList();

    for(Enumeration e = this.contracts.keys(); e.hasMoreElements(); ) {

      Contract contract = (Contract) e.nextElement();

      ContractEntry contractEntry = (ContractEntry) contracts.get(contract);

      // Collects contracts whose entry's getQuote() returns null; registerBatch then requests them
      // on the calling thread and skips the second partition group unless mode is FORE.
      if ((contractEntry == null) || (contractEntry.getQuote() == null)) {
        missing.add(contract);
      }
    }

    // request data for contracts without a quote
    this.registerBatch(missing.getView());
  }

  // Fields
  // ---------------------------------------------------------------------------

  private QuoteBoardPane quoteBoard;
  /**
   * Maps each Contract to its ContractEntry; Hashtable locks single get and put calls, not the
   * enumerations that walk it in this class.
   */
  private final Hashtable contracts;
  /**
   * Set from CVSApplication.isGuiMode() in the instance initializer below, which runs before the
   * constructor body.
   */
  private final boolean logEnabled;
  /**
   * Holds ResultCallback instances, which notifyListeners reads back by index and casts.
   */
  private final Vector listeners;
  { this.logEnabled = CVSApplication.isGuiMode(); }

  // ---------------------------------------------------------------------------

  private void logContracts(String header, ObjectListView contracts)
  {
    ConsoleLogger.print(header);
    // Separates entries with commas; for example, three contracts A, B and C print the header
    // followed by A, B, C before the flush.
    for (int stk = 0; stk < contracts.size(); stk++) {
      if (stk > 0) { ConsoleLogger.print(", "); }
      ConsoleLogger.print(contracts.get(stk));
    }
    ConsoleLogger.flushLog();
  }

  // Stateful
  // ---------------------------------------------------------------------------

  private volatile Layer mode = Layer.FORE;

  public void setMode(Layer mode)
  {
    // mode is volatile, so the value written here is seen by threads that read it in registerBatch
    // and unregisterBatch. A null mode is ignored, and setting the current mode again does
    // nothing.
    if (mode == null) { return; }
    if (this.mode != mode) {

      this.mode = mode;
      ObjectList frontend = null;

      // cycle contracts and collect front end contracts
      // .......................................................................

      ContractFactory contractFactory = ContractFactory.getInstance();

      for (Enumeration e = contracts.keys(); e.hasMoreElements(); ) {

        Contract contract = (Contract) e.nextElement();
        // Only contracts that ContractFactory classes as stock are collected; frontend stays null
        // when there are none, so no task is posted.
        if (contractFactory.isStock(contract)) {

          if (frontend == null) {
            frontend = new ObjectList();
          }

          frontend.add(contract);
        }
      }

      // if there are front end contracts, post a task on the "QB" context
      // .......................................................................

      if (frontend != null) {

        if (this.logEnabled) {
          String selector = (mode == Layer.FORE ? "FOREGROUND" : "BACKGROUND");
          this.logContracts("[..]QB @" + selector + " - front contracts:", frontend.getView());
        }

        // Entering FORE posts ShowButtonTask and any other mode posts ApplyResultTask, both on the
        // shared "QB" context with the same contract list.
        if (mode == Layer.FORE) {

          ShowButtonTask updater = new ShowButtonTask(this, frontend);
          ContextRegistry.getOrCreateInstance().getContext("QB").post(updater);
        }

        else {

          ApplyResultTask updater = new ApplyResultTask(this, frontend);
          ContextRegistry.getOrCreateInstance().getContext("QB").post(updater);
        }
      }
    }
  }

}
