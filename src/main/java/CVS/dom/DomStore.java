package CVS.dom;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.ContractRegistry3;
import CVS.quotes.ContractValidator;
import CVS.quotes.DataSource2;
import CVS.quotes.RegistrationGate;
import CVS.quotes.ServerConfig2;
import CVS.quotes.ThreadOwnershipTracker;
import CVS.quotes.UpdateBuffer;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;

/**
Data store which registers and snapshots DoM books at a remote DoM 
service and forwards the service's updates to the registered books.
 */
public class DomStore extends LifecycleObject implements DomServerApi {

  /**
   * Debug lines are built only in GUI mode, and each borrowed StringBuilder is recycled after
   * printing.
   */
  private boolean debugLogging = CVSApplication.isGuiMode();

  private Hashtable booksById;
  private Hashtable impliedRegistrations;
  private Hashtable outrightRegistrations;
  private DomReplayProxy bookKeeper;
  private DomReplayForwarder bufferListener;
  private UpdateBuffer updateBuffer;
  private ContractRegistry3 pendingUnregisters;
  private ThreadOwnershipTracker pendingRegisters;
  private RegistrationGate perfMonitor;
  private Object lock;
  private Object levelLock;


  /**
  Constructs a new DoM data store.
   */
  public DomStore () {
    booksById = new Hashtable();
    impliedRegistrations = new Hashtable();
    outrightRegistrations = new Hashtable();

    bookKeeper = new DomReplayProxy(this);
    bufferListener = new DomReplayForwarder(this);
    updateBuffer = new UpdateBuffer("DoM Updates Buffer", bufferListener);
    perfMonitor = new RegistrationGate();
    pendingUnregisters = new ContractRegistry3();
    pendingRegisters = new ThreadOwnershipTracker();
    lock = new Object();
    levelLock = new Object();
  }
  

  /**
  Release object resources and reset for garbage collection.
   */
  @Override
  public void release () {
    // Calls after the first release are no-ops.
    if (isReleased2()) {
      return;
    }
    // Books are released through stop before the parts they rely on.
    stop();
    pendingRegisters.release();
    pendingUnregisters.release();
    perfMonitor.release();
    updateBuffer.release();
    bufferListener = null;
    bookKeeper.release();

    super.release();
  }
  

  /**
  Returns {@link DataSource2#SERVER}.
   */
  public DataSource2 mode () {
    return DataSource2.SERVER;
  }
  

  /**
  Starts the data store to run its threads.
   */
  @Override
  public void start () {
    // Starting goes through stop, so calling start on a running store sends removals for every
    // registered book and releases them all.
    stop();
    pendingUnregisters.enable();
    updateBuffer.start();
  }
  

  /**
  Stops the data store and releases all registered books.
   */
  @Override
  public void stop () {
    DomV2Book book;

    // The update buffer stops first so no update reaches a book while it is being released.
    // Removals are sent before the tables are cleared because releaseDeferred reads them.
    // pushRegistrations takes the lock again, which Java monitors allow because they are
    // reentrant.
    synchronized (levelLock) {
    synchronized (lock) {
      updateBuffer.stop();
      releaseDeferred();
      
      for (Iterator i = impliedRegistrations.values().iterator(); i.hasNext(); ) {
        book = (DomV2Book) i.next();
        book.release();
      }
      impliedRegistrations.clear();
      
      for (Iterator i = outrightRegistrations.values().iterator(); i.hasNext(); ) {
        book = (DomV2Book) i.next();
        book.release();
      }
      outrightRegistrations.clear();
      
      booksById.clear();
      pendingUnregisters.disable();
      endBatch();
    }
    }
  }
  

  @Override
  public void reload () {
    updateBuffer.skipUpdates();
  }
  

  @Override
  public void sync () {
    if (bookKeeper.isOnDedicatedServer()) {
      return;
    }
    releaseDeferred();   
  }
  

  @Override
  public void flush () {
    bookKeeper.pump();        
  }
  

  @Override
  public void poll () {
    bookKeeper.stop3();

    LogManager2 logMgr = LogManager2.getInstance();
    // The queue dump is written as dom_updates_buffer.que in the log manager's current directory.
    File queFile = new File(logMgr.getCurrentDirectory() + File.separator + "dom_updates_buffer.que");
    updateBuffer.dumpQueue(queFile);
  }
  

  /**
  Sends removal requests for all registered books, grouped by their current level.
   */
  private void releaseDeferred () {
    synchronized (levelLock) {
      pushRegistrations(outrightRegistrations, DomQuoteMode.OUTRIGHT);
      pushRegistrations(impliedRegistrations, DomQuoteMode.IMPLIED);
    }
  }
  

  /**
   * Removal requests carry one level each, so contracts are grouped by their books' current level.
   * Example: books at levels 5, 5 and 10 give two "removed" requests, one with two contracts at
   * level 5 and one with a single contract at level 10.
   */
  private void pushRegistrations (Hashtable set, DomQuoteMode qMode) {
    if (set.size() == 0) {
      return;
    }
    Hashtable tbl = new Hashtable();
    Contract contract;
    DomV2Book book;
    int level;
    ObjectList list;
    Entry entry;

    // Only the grouping runs under the lock; the network requests run after it is released.
    synchronized (lock) {
      for (Iterator i = set.entrySet().iterator(); i.hasNext(); ) {
        entry = (Entry) i.next();
        contract = (Contract) entry.getKey();
        book = (DomV2Book) entry.getValue();
        level = book.getCount();
        list = (ObjectList) tbl.get(level);
        if (list == null) {
          list = new ObjectList(1);
          tbl.put(level, list);
        }
        list.add(contract);
      }
    }
    for (Iterator i = tbl.entrySet().iterator(); i.hasNext(); ) {
      entry = (Entry) i.next();
      level = (Integer) entry.getKey();
      list = (ObjectList) entry.getValue();
      removeBooks(list.getView(), level, qMode);
      list.release();
    }
    tbl.clear();
  }
  

  /**
  Re-requests all registered books at their current levels and merges 
  the replies into them.
   */
  @Override
  public void resetState () {
    if (bookKeeper.isOnDedicatedServer()) {
      return;
    }
    refreshRegistrations();
  }
  

  final void refreshRegistrations () {
    synchronized (levelLock) {
      reloadRegistrations(outrightRegistrations, DomQuoteMode.OUTRIGHT);
      reloadRegistrations(impliedRegistrations, DomQuoteMode.IMPLIED);
    }
  }
  

  private void reloadRegistrations (Hashtable set, DomQuoteMode qMode) {
    Hashtable tbl = new Hashtable();
    Contract contract;
    DomV2Book book;
    int level;
    ObjectList list;
    Entry entry;

    // Contracts are grouped under the lock, but each "added" request runs outside it. A book
    // unregistered meanwhile is no longer in the table, so its reply is dropped below.
    synchronized (lock) {
      for (Iterator i = set.entrySet().iterator(); i.hasNext(); ) {
        entry = (Entry) i.next();
        contract = (Contract) entry.getKey();
        book = (DomV2Book) entry.getValue();
        level = book.getCount();
        list = (ObjectList) tbl.get(level);
        if (list == null) {
          list = new ObjectList(1);
          tbl.put(level, list);
        }
        list.add(contract);
      }
    }
    for (Iterator i = tbl.entrySet().iterator(); i.hasNext(); ) {
      entry = (Entry) i.next();
      level = (Integer) entry.getKey();
      list = (ObjectList) entry.getValue();
      HashMap books = buildBooks(list.getView(), level, qMode);
      list.release();
      ObjectList refreshed = new ObjectList(books.size());
      synchronized (lock) {
        for (Iterator j = books.entrySet().iterator(); j.hasNext(); ) {
          Entry bookEntry = (Entry) j.next();
          contract = (Contract) bookEntry.getKey();
          DomV2Book latest = (DomV2Book) bookEntry.getValue();
          book = (DomV2Book) set.get(contract);
          if (book != null) {
            book.copyFrom(latest);
            refreshed.add(book);
          }
        }
      }
      // refresh runs after the lock is released.
      for (int j = 0; j < refreshed.size(); j++) {
        ((DomV2Book) refreshed.get(j)).notifyListeners();
      }
      refreshed.release();
    }
    tbl.clear();
  }
  

  /**
  Registers the given contracts for DoM updates at the given level and 
  returns a map of the contracts to their {@link DomBook}s. Null and 
  perpetual contracts are skipped.
   */  
  @Override
  public HashMap getBidTable (ObjectListView contractList, 
                              int level, 
                              DomQuoteMode qMode) {      
    // Every register call is matched by endRegister below. All Throwables are caught in between,
    // so the pair stays balanced.
    perfMonitor.register();
    if (debugLogging) {
      StringBuilder buf = StringBuilderPool.borrow();
      buf.append("[........]DOM-CVS-DS-");
      buf.append(qMode);
      buf.append(":@");
      buf.append(level);
      buf.append(" registering: ");
      for (int i = 0; i < contractList.size(); i++) {
        if (i > 0) {
          buf.append(", ");
        }
        buf.append(contractList.get(i));
      }
      ConsoleLogger.println(buf.toString());
      StringBuilderPool.recycle(buf);
    }
    HashMap tbl = new HashMap(contractList.size());
    DomV2Book book;
    // Implied and outright books live in separate tables, so one contract may have a book in each.
    Hashtable set = (qMode == DomQuoteMode.IMPLIED)? impliedRegistrations : outrightRegistrations;
    
    try {

      ObjectList newContracts = null;
      ObjectList pendingContracts = null;
      ObjectList pendingContracts2 = null;
      int i;
      Contract contract;
      boolean success;
      HashMap revisedLevels = null;
      ObjectList list;
      Entry entry;

      synchronized (lock) {
        for (i = 0; i < contractList.size(); i++) {
          contract = (Contract) contractList.get(i);
          if ((contract == null) || (contract.isPerpetual())) {
            continue;
          }
          // A contract this same thread is still registering cannot be waited for here without the
          // thread waiting on itself, so it gets a snapshot book instead of a registration.
          if (pendingUnregisters.isTaggedHere(contract)) {
            if (pendingContracts2 == null) {
              // The capacity covers the remaining contracts, the most that can still land in this
              // list.
              pendingContracts2 = new ObjectList(contractList.size() - i);
            }
            pendingContracts2.add(contract);
            continue;
          }
          else if (pendingUnregisters.isTagged(contract)) {
            if (pendingContracts == null) {
              pendingContracts = new ObjectList(contractList.size() - i);
            }
            pendingContracts.add(contract);
            continue;
          }
          book = (DomV2Book) set.get(contract);
          if (book == null) {
            if (newContracts == null) {
              newContracts = new ObjectList(contractList.size() - i);
            }
            newContracts.add(contract);
          }
          else {
            // addLevel may change the book's target level. If it now differs from the current
            // level, the book is re-requested at the new level before it is returned.
            book.setLimit(level);
            if (book.getCount() != book.getLimit()) {
              if (revisedLevels == null) {
                revisedLevels = new HashMap(contractList.size() - i);
              }
              revisedLevels.put(contract, book);
            }
            else {
              tbl.put(contract, book);
            }
          }
        } // end for
        // New and level-changing contracts are marked pending before the lock is released.
        // Concurrent registrations then wait for them, and applyEvent queues their updates until
        // the book is in the table.
        if (newContracts != null) {
          for (i = 0; i < newContracts.size(); i++) {
            contract = (Contract) newContracts.get(i);
            pendingUnregisters.tag(contract);
          }
        }
        if (revisedLevels != null) {
          for (Iterator j = revisedLevels.keySet().iterator(); j.hasNext(); ) {
            contract = (Contract) j.next();
            pendingUnregisters.tag(contract);
          }
        }
      }
      if (pendingContracts2 != null) {
        if (debugLogging) {
          StringBuilder buf = StringBuilderPool.borrow();
          buf.append("[........]DOM-CVS-DS-");
          buf.append(qMode);
          buf.append(":@");
          buf.append(level);
          buf.append(" registering calls in the same thread: ");
          for (int j = 0; j < pendingContracts2.size(); j++) {
            if (j > 0) {
              buf.append(", ");
            }
            buf.append(pendingContracts2.get(j));
          }
          ConsoleLogger.println(buf.toString());
          StringBuilderPool.recycle(buf);
        }
        beginBatch();
        // Snapshot books are not stored in the registration table, so applyEvent never finds them
        // and they receive no updates.
        HashMap snaps = buildSnapshotBooks(pendingContracts2.getView(), level, qMode);
        for (Iterator j = snaps.entrySet().iterator(); j.hasNext(); ) {
          entry = (Entry) j.next();
          contract = (Contract) entry.getKey();
          book = (DomV2Book) entry.getValue();
          book.setSize(level);
          tbl.put(contract, book);
        }
        snaps.clear();
        endBatch();
        pendingContracts2.release();
      }
      if (newContracts != null) {
        beginBatch();
        HashMap books = buildBooks(newContracts.getView(), level, qMode);
        synchronized (lock) {
          if (books != null) {
            for (Iterator j = books.entrySet().iterator(); j.hasNext(); ) {
              entry = (Entry) j.next();
              contract = (Contract) entry.getKey();
              book = (DomV2Book) entry.getValue();
              book.setLimit(level);
              book.setSize(level);
              set.put(contract, book);
              tbl.put(contract, book);
              // Updates that arrived while the "added" request was in flight were queued against
              // the contract. They are pushed to the update buffer after the book is stored, so
              // they apply on top of the initial book instead of being dropped.
              ObjectList pendingMessages = pendingUnregisters.takePending(contract);
              if (pendingMessages != null) {
                for (int j2 = 0; j2 < pendingMessages.size(); j2++) {
                  sendMessage((XmlNode) pendingMessages.get(j2));
                }
                pendingMessages.release();
              }
            }
            books.clear();
          }
          // Every new contract is cleared, including those the reply left out, so a waiting thread
          // does not spin forever on a contract the service did not return.
          for (i = 0; i < newContracts.size(); i++) {
            contract = (Contract) newContracts.get(i);
            pendingUnregisters.untag(contract);
          }
        }
        newContracts.release();
        endBatch();
      }
      if (revisedLevels != null) {
        list = new ObjectList(revisedLevels.size());
        list.addAll(revisedLevels.values().iterator());
        resetLevels(list.getView(), qMode);
        list.release();
        tbl.putAll(revisedLevels);
        for (Iterator j = revisedLevels.keySet().iterator(); j.hasNext(); ) {
          contract = (Contract) j.next();
          pendingUnregisters.untag(contract);
        }
        revisedLevels.clear();
      }

      // Polls every 10 ms until none of the set-aside contracts is pending. An interrupt ends the
      // wait early, and the contracts are then processed in whatever state they are in.
      if (pendingContracts != null) {
        do {
          try {
            Thread.sleep(10);
          } catch (Throwable t) {
            break;
          }
          success = false;
          for (i = 0; i < pendingContracts.size(); i++) {
            contract = (Contract) pendingContracts.get(i);
            if (pendingUnregisters.isTagged(contract)) {
              success = true;
              break;
            }
          }
        } while (success);
        revisedLevels = null;
        synchronized (lock) {
          for (i = 0; i < pendingContracts.size(); i++) {
            contract = (Contract) pendingContracts.get(i);
            if (contract == null) {
              continue;
            }
            book = (DomV2Book) set.get(contract);
            if (book != null) {
              book.setLimit(level);
              if (book.getCount() != book.getLimit()) {
                if (revisedLevels == null) {
                  revisedLevels = new HashMap(pendingContracts.size() - i);
                }
                revisedLevels.put(contract, book);
              }
              else {
                tbl.put(contract, book);
              }
            }
          }
          if (revisedLevels != null) {
            for (Iterator j = revisedLevels.keySet().iterator(); j.hasNext(); ) {
              contract = (Contract) j.next();
              pendingUnregisters.tag(contract);
            }
          }
        }
        if (revisedLevels != null) {
          list = new ObjectList(revisedLevels.size());
          list.addAll(revisedLevels.values().iterator());
          resetLevels(list.getView(), qMode);
          list.release();
          tbl.putAll(revisedLevels);
          for (Iterator j = revisedLevels.keySet().iterator(); j.hasNext(); ) {
            contract = (Contract) j.next();
            pendingUnregisters.untag(contract);
          }
          revisedLevels.clear();
        }
        pendingContracts.release();
      }

    }
    catch(Throwable t) {
      // Errors are reported and swallowed; the caller gets whatever was gathered before the
      // failure.
      ErrorReporter.report(t, getClass(), "CVS - register dom");
    }
    perfMonitor.endRegister();
    return tbl;
  }
  

  private HashMap buildBooks (ObjectListView contractList, 
                              int level, 
                              DomQuoteMode qMode) {
    XmlNode sendMsg;
    XmlNode reply;
    Vector children;
    HashMap tbl = new HashMap(contractList.size());
    ContractValidator validator = ContractValidator.getInstance();

    try {
      sendMsg = new XmlNode("added");
      for (int i = 0; i < contractList.size(); i++) {
        Contract contract = (Contract) contractList.get(i);
        XmlNode node = new XmlNode((qMode == DomQuoteMode.IMPLIED)? "QI" : "QO");
        node.setAttribute("I", contract.getDisplayName());
        // A level of 0 or less sends no level attribute, unlike snapshots and removals, which
        // always send it.
        if (level > 0) {
          node.setAttribute("level", String.valueOf(level));
        }
        // "delayed" takes precedence. "realtime" is set only for contracts that are not allowed
        // but are exchange validated, and the rest get neither.
        if (validator.isContractAllowed(contract)) {
          node.setAttribute("overwrite", "delayed");
        }
        else if (validator.isExchangeValidated(contract)) {
          node.setAttribute("overwrite", "realtime");
        }
        sendMsg.addChild(node);
      }

      String corrId = bookKeeper.getName();
      sendMsg = bookKeeper.parseQuote(sendMsg);
      reply = bookKeeper.requestQuote(corrId, sendMsg);

      // Failures and unsuccessful replies leave the map empty, never null. Reply entries whose
      // contract name is unknown are skipped, so the map may hold fewer contracts than were
      // requested.
      if (reply != null) {
        if (bookKeeper.isQuoteValid(reply)) {
          children = reply.getChildren();
          if (children != null) {
            DomV2Book book;
            for (int i = 0; i < children.size(); i++) {
              XmlNode msg = (XmlNode) children.elementAt(i);
              book = createRegistration(qMode, msg);
              if (book != null) {
                tbl.put(book.getContract(), book);
              }
            }
          }
        }
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "register books");
    }
    return tbl;    
  }    
  

  private DomV2Book createRegistration (DomQuoteMode qMode,
                                          XmlNode message) {
    String msgCode = message.getCode();

    if (msgCode.equals("QO") ||  msgCode.equals("QI")) {
      String contractId = message.getAttribute("I");
      if (contractId != null) {
        Contract contract = ContractFactory.getInstance().findContractByName(contractId);
        if (contract != null) {
          // Records the display name so applyEvent can map an incoming "I" attribute back to its
          // contract. Entries stay until stop clears them.
          booksById.put(contractId, contract);
          DomV2Book book = new DomV2Book(qMode, contract, mode());
          book.load(message);
          return book;
        }
      }
    }
    return null;           
  }  
  

  /**
   * Books are re-requested at their target level, with one request per distinct level. The inner
   * loop visits every book, but only those in the current group find a reply. Afterwards each book
   * takes its target level and refreshes, even if the service returned nothing for it.
   */
  private void resetLevels (ObjectListView bookList, DomQuoteMode qMode) {
    if (debugLogging) {
      StringBuilder buf = StringBuilderPool.borrow();
      DomV2Book dom;

      buf.append("[..........]DOM-CVS-DS-");
      buf.append(qMode);
      buf.append(" reset level for: ");
      for (int i = 0; i < bookList.size(); i++) {
        if (i > 0) {
          buf.append(", ");
        }
        dom = (DomV2Book) bookList.get(i);
        Contract contract = dom.getContract();
        int currLvl = dom.getCount();
        int targLvl = dom.getLimit();
        buf.append(contract);
        buf.append('(');
        buf.append(currLvl);
        buf.append(" -> ");
        buf.append(targLvl);
        buf.append(')');
      }
      ConsoleLogger.println(buf.toString());
      StringBuilderPool.recycle(buf);
    }

    Hashtable tbl = new Hashtable(2);
    Contract contract;
    DomV2Book book;
    int level;
    ObjectList list;
    Entry entry;

    for (int i = 0; i < bookList.size(); i++) {
      book = (DomV2Book) bookList.get(i);
      contract = book.getContract();
      level = book.getLimit();
      list = (ObjectList) tbl.get(level);
      if (list == null) {
        list = new ObjectList(1);
        tbl.put(level, list);
      }
      list.add(contract);
    }
    for (Iterator j = tbl.entrySet().iterator(); j.hasNext(); ) {
      entry = (Entry) j.next();
      level = (Integer) entry.getKey();
      list = (ObjectList) entry.getValue();
      HashMap books = buildBooks(list.getView(), level, qMode);
      list.release();
      for (int i = 0; i < bookList.size(); i++) {
        book = (DomV2Book) bookList.get(i);
        DomV2Book defaultBook = (DomV2Book) books.get(book.getContract());
        if (defaultBook != null) {
          book.copyFrom(defaultBook);
        }
      }
    }
    tbl.clear();
    for (int i = 0; i < bookList.size(); i++) {
      book = (DomV2Book) bookList.get(i);
      book.setSize(book.getLimit());
      book.notifyListeners();
    }
  }  
  

  /**
  Returns a snapshot book of the given contract at the given level.
   */  
  @Override
  public DomBook getBook (Contract contract, int level, DomQuoteMode qMode) {
    // Returns null when the snapshot has no book for the contract.
    ObjectList bookList = new ObjectList(1);
    bookList.add(contract);
    HashMap tbl = getAskTable(bookList.getView(), level, qMode);
    DomBook book = (DomBook) tbl.get(contract);
    tbl.clear();
    bookList.release();
    return book;
  }  
  

  /**
  Returns a map of snapshot {@link DomBook}s at the given level for the 
  given {@link Contract}s. May return an empty map if no books are 
  available for the contracts.
   */  
  @Override
  public HashMap getAskTable (ObjectListView contractList, int level, DomQuoteMode qMode) {
    perfMonitor.register();
    if (debugLogging) {
      StringBuilder buf = StringBuilderPool.borrow();
      buf.append("[........]DOM-CVS-DS-");
      buf.append(qMode);
      buf.append(":@");
      buf.append(level);
      buf.append(" snapshoting: ");
      for (int i = 0; i < contractList.size(); i++) {
        if (i > 0) {
          buf.append(", ");
        }
        buf.append(contractList.get(i));
      }
      ConsoleLogger.println(buf.toString());
      StringBuilderPool.recycle(buf);
    }
    HashMap tbl = new HashMap(contractList.size());
    DomV2Book book;
    Hashtable set = (qMode == DomQuoteMode.IMPLIED)? impliedRegistrations : outrightRegistrations;
    
    try {

      ObjectList newContracts = null;
      int i;
      Contract contract;
      Entry entry;

      synchronized (lock) {
        for (i = 0; i < contractList.size(); i++) {
          contract = (Contract) contractList.get(i);
          if ((contract == null) || (contract.isPerpetual())) {
            continue;
          }
          book = (DomV2Book) set.get(contract);
          if (book == null) {
            if (newContracts == null) {
              newContracts = new ObjectList(contractList.size() - i);
            }
            newContracts.add(contract);
            continue;
          }
          // A registered book is reused only when its current level equals the requested one or is
          // -1. Otherwise a fresh snapshot is requested from the service at that level.
          if ((book.getCount() != level) && (book.getCount() != -1)) {
            if (newContracts == null) {
              newContracts = new ObjectList(contractList.size() - i);
            }
            newContracts.add(contract);
            continue;
          }
          // The registered book is not handed out; setLevel acts on a new DomV2Book built from it.
          tbl.put(contract, copyAtLevel(book, level));
        } // end for
      }
      if (newContracts != null) {
        beginBatch();
        HashMap books = buildSnapshotBooks(newContracts.getView(), level, qMode);
        synchronized (lock) {
          for (Iterator j = books.entrySet().iterator(); j.hasNext(); ) {
            entry = (Entry) j.next();
            contract = (Contract) entry.getKey();
            book = (DomV2Book) entry.getValue();
            book.setSize(level);
            tbl.put(contract, book);
          }
          books.clear();
        }
        endBatch();
        newContracts.release();
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "CVS - snapshot dom");
    }
    perfMonitor.endRegister();
    return tbl;
  }  
  

  private HashMap buildSnapshotBooks (ObjectListView contractList, int level, DomQuoteMode qMode) {
    XmlNode sendMsg;
    XmlNode reply;
    Vector children;
    HashMap tbl = new HashMap(contractList.size());

    try {
      sendMsg = new XmlNode("snapshot");
      for (int i = 0; i < contractList.size(); i++) {
        Contract contract = (Contract) contractList.get(i);
        XmlNode node = new XmlNode((qMode == DomQuoteMode.IMPLIED)? "QI" : "QO");
        node.setAttribute("I", contract.getDisplayName());
        node.setAttribute("level", String.valueOf(level));
        sendMsg.addChild(node);
      }

      String corrId = bookKeeper.getName();
      sendMsg = bookKeeper.parseQuote(sendMsg);
      reply = bookKeeper.requestQuote(corrId, sendMsg);

      if (reply != null) {
        if (bookKeeper.isQuoteValid(reply)) {
          children = reply.getChildren();
          if (children != null) {
            DomV2Book book;
            for (int i = 0; i < children.size(); i++) {
              XmlNode msg = (XmlNode) children.elementAt(i);
              book = createRegistration(qMode, msg);
              if (book != null) {
                tbl.put(book.getContract(), book);
              }
            }
          }
        }
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "snapshot books");
    }
    return tbl;    
  }    
  

  private DomV2Book copyAtLevel (DomV2Book book, int level) {
    DomV2Book copy = new DomV2Book(book);
    copy.setSize(level);
    return copy;
  }
  

  /**
  Unregisters the single given contract at the given level, as 
  {@link #unsubscribe} does for a list of contracts.
   */
  @Override
  public void subscribe (Contract contract, int level, DomQuoteMode qMode) {
    ObjectList list = new ObjectList(1);
    list.add(contract);
    unsubscribe(list.getView(), level, qMode);
    list.release();
  }


  /**
  Unregisters the given contracts at the given level. A book is removed 
  at the service once its reference count falls to 0; otherwise its 
  level is reset if it changed.
   */
  @Override
  public void unsubscribe (ObjectListView contractList, int level, DomQuoteMode qMode) {
    perfMonitor.unregister();
    if (debugLogging) {
      StringBuilder buf = StringBuilderPool.borrow();
      buf.append("[........]DOM-CVS-DS-");
      buf.append(qMode);
      buf.append(":@");
      buf.append(level);
      buf.append(" unregistering: ");
      for (int i = 0; i < contractList.size(); i++) {
        if (i > 0) {
          buf.append(", ");
        }
        buf.append(contractList.get(i));
      }
      ConsoleLogger.println(buf.toString());
      StringBuilderPool.recycle(buf);
    }
    Hashtable set = (qMode == DomQuoteMode.IMPLIED)? impliedRegistrations : outrightRegistrations;
    
    try {      
      ObjectList removeList = null;
      ObjectList pendingContracts = null;
      ObjectList pendingContracts2 = null;
      int i;
      Contract contract;
      boolean success;

      HashMap revisedLevels = null;
      DomV2Book book;
      
      synchronized (lock) {
        for (i = 0; i < contractList.size(); i++) {
          contract = (Contract) contractList.get(i);
          if (contract == null) {
            continue;
          }
          // This mirrors the registration path. A contract this thread is still unregistering is
          // only logged and skipped, and one being unregistered by another thread is revisited
          // after that finishes.
          if (pendingRegisters.isOwnedByCurrentThread(contract)) {
            if (pendingContracts2 == null) {
              pendingContracts2 = new ObjectList(contractList.size() - i);
            }
            pendingContracts2.add(contract);
            continue;
          }
          else if (pendingRegisters.isTracked(contract)) {
            if (pendingContracts == null) {
              pendingContracts = new ObjectList(contractList.size() - i);
            }
            pendingContracts.add(contract);
            continue;
          }
          book = (DomV2Book) set.get(contract);
          if (book != null) {
            book.setOffset(level);
            int currLvl = book.getCount();
            int targLvl = book.getLimit();
            // At a reference count of 0 the book leaves the table and is released under the lock.
            // The "removed" request is sent later, outside it.
            if (book.getOffset() == 0) {
              if (removeList == null) {
                removeList = new ObjectList(contractList.size() - i);
              }
              removeList.add(contract);
              set.remove(contract);
              book.release();
            }
            else if (currLvl != targLvl) {
              if (revisedLevels == null) {
                revisedLevels = new HashMap(contractList.size() - i);
              }
              revisedLevels.put(contract, book);
            }
          }
        }
        if (removeList != null) {
          for (i = 0; i < removeList.size(); i++) {
            contract = (Contract) removeList.get(i);
            pendingRegisters.track(contract);
          }
        }
        if (revisedLevels != null) {
          for (Iterator j = revisedLevels.keySet().iterator(); j.hasNext(); ) {
            contract = (Contract) j.next();
            pendingRegisters.track(contract);
          }
        }
      }
      if (pendingContracts2 != null) {
        if (debugLogging) {
          StringBuilder buf = StringBuilderPool.borrow();
          buf.append("[........]DOM-CVS-DS-");
          buf.append(qMode);
          buf.append(":@");
          buf.append(level);
          buf.append(" unregistering calls in the same thread: ");
          for (int j = 0; j < pendingContracts2.size(); j++) {
            if (j > 0) {
              buf.append(", ");
            }
            buf.append(pendingContracts2.get(j));
          }
          ConsoleLogger.println(buf.toString());
          StringBuilderPool.recycle(buf);
        }
        pendingContracts2.release();
      }
      if (removeList != null) {
        removeBooks(removeList.getView(), level, qMode);
        for (i = 0; i < removeList.size(); i++) {
          contract = (Contract) removeList.get(i);
          pendingRegisters.untrack(contract);
        }
        removeList.release();
        // After removals, endBatch flushes bookKeeper once both registration tables are empty.
        endBatch();
      }
      if (revisedLevels != null) {
        ObjectList list = new ObjectList(revisedLevels.size());
        list.addAll(revisedLevels.values().iterator());
        resetLevels(list.getView(), qMode);
        list.release();
        for (Iterator j = revisedLevels.keySet().iterator(); j.hasNext(); ) {
          contract = (Contract) j.next();
          pendingRegisters.untrack(contract);
        }
        revisedLevels.clear();
      }
      if (pendingContracts != null) {
        do {
          try {
            Thread.sleep(10);
          } catch (Throwable t) {
            break;
          }
          success = false;
          for (i = 0; i < pendingContracts.size(); i++) {
            contract = (Contract) pendingContracts.get(i);
            if (pendingRegisters.isTracked(contract)) {
              success = true;
              break;
            }
          }
        } while (success);
        removeList = null;
        revisedLevels = null;
        synchronized (lock) {
          for (i = 0; i < pendingContracts.size(); i++) {
            contract = (Contract) pendingContracts.get(i);
            if (contract == null) {
              continue;
            }
            book = (DomV2Book) set.get(contract);
            if (book != null) {
              book.setOffset(level);
              int currLvl = book.getCount();
              int targLvl = book.getLimit();
              if (book.getOffset() == 0) {
                if (removeList == null) {
                  removeList = new ObjectList(contractList.size() - i);
                }
                removeList.add(contract);
                set.remove(contract);
                book.release();
              }
              else if (currLvl != targLvl) {
                if (revisedLevels == null) {
                  revisedLevels = new HashMap(contractList.size() - i);
                }
                revisedLevels.put(contract, book);
              }
            }
          }
          if (removeList != null) {
            for (i = 0; i < removeList.size(); i++) {
              contract = (Contract) removeList.get(i);
              pendingRegisters.track(contract);
            }
          }
          if (revisedLevels != null) {
            for (Iterator j = revisedLevels.keySet().iterator(); j.hasNext(); ) {
              contract = (Contract) j.next();
              pendingRegisters.track(contract);
            }
          }
        }
        if (removeList != null) {
          removeBooks(removeList.getView(), level, qMode);
          for (i = 0; i < removeList.size(); i++) {
            contract = (Contract) removeList.get(i);
            pendingRegisters.untrack(contract);
          }
          removeList.release();
          endBatch();
        }        
        if (revisedLevels != null) {
          ObjectList list = new ObjectList(revisedLevels.size());
          list.addAll(revisedLevels.values().iterator());
          resetLevels(list.getView(), qMode);
          list.release();
          for (Iterator j = revisedLevels.keySet().iterator(); j.hasNext(); ) {
            contract = (Contract) j.next();
            pendingRegisters.untrack(contract);
          }
          revisedLevels.clear();
        }
        pendingContracts.release();
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "CVS - unregister dom");
    }
    perfMonitor.endUnregister();
  }  
  

  private void removeBooks (ObjectListView contractList, int level, DomQuoteMode qMode) {
    XmlNode sendMsg;
    
    try {
      if (contractList.size() == 0) {
        return;
      }
      sendMsg = new XmlNode("removed");
      for (int i = 0; i < contractList.size(); i++) {
        Contract contract = (Contract) contractList.get(i);
        XmlNode node = new XmlNode((qMode == DomQuoteMode.IMPLIED)? "QI" : "QO");
        node.setAttribute("I", contract.getDisplayName());
        node.setAttribute("level", String.valueOf(level));
        sendMsg.addChild(node);
      }

      String corrId = bookKeeper.getName();
      sendMsg = bookKeeper.parseQuote(sendMsg);
      // The reply is not inspected, and a failed removal is not retried.
      bookKeeper.requestQuote(corrId, sendMsg);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "unregister books");
    }    
  }    
  

  /**
  Returns whether the given node is a DoM quote message.
   */
  @Override
  public boolean handleRequest (XmlNode node) {
    String msgCode = node.getCode();
    // Only the codes "QO" and "QI" are handled, the same ones createRegistration and applyEvent
    // recognise.
    return (msgCode.equals("QO") ||  msgCode.equals("QI"));
  }
  

  @Override
  public void sendMessage (XmlNode msgNode) {
    updateBuffer.push(msgNode);
  }
  

  final void applyEvent (XmlNode msgNode) {
    String contractId = msgNode.getAttribute("I");
    if (contractId == null) {
      return;
    }
    Contract contract = (Contract) booksById.get(contractId);
    if (contract == null) {
      return;
    }
    // Any code other than "QI" is treated as outright.
    DomQuoteMode qMode = (msgNode.getCode().equals("QI"))? DomQuoteMode.IMPLIED : DomQuoteMode.OUTRIGHT;
    DomV2Book book = null;
    if (qMode == DomQuoteMode.IMPLIED) {
      book = (DomV2Book) impliedRegistrations.get(contract);
    }
    else if (qMode == DomQuoteMode.OUTRIGHT) {
      book = (DomV2Book) outrightRegistrations.get(contract);
    }

    // The table is first read without the lock. Only on a miss is the lock taken, so a message
    // racing a registration is either queued for it or finds the book it just stored.
    if (book == null) {
      synchronized (lock) {
        if (pendingUnregisters.isTagged(contract)) {
          pendingUnregisters.addPending(contract, msgNode);
          return;
        }
        if (qMode == DomQuoteMode.IMPLIED) {
          book = (DomV2Book) impliedRegistrations.get(contract);
        }
        else if (qMode == DomQuoteMode.OUTRIGHT) {
          book = (DomV2Book) outrightRegistrations.get(contract);
        }
        if (book == null) {
          return;
        }
      }
    }
    
    // INIT="T" marks a full book that replaces the contents; any other message is applied as an
    // incremental change.
    String initAttr = msgNode.getAttribute("INIT");
    if ((initAttr != null) && initAttr.equals("T")) {
      book.load(msgNode);
    }
    else {
      book.update(msgNode);
    }
  }  
  

  /**
  Returns the data server's configuration and status as provided by the bookKeeper object.
   */
  @Override
  public ServerConfig2 getServerConfig () {
    return bookKeeper.getStatus();
  }


  /**
   * When no book is registered at all, bookKeeper is restarted before a request that may add the
   * first book. endBatch flushes it when the tables are empty again afterwards.
   */
  private void beginBatch () {
    if ((impliedRegistrations.size() == 0) && (outrightRegistrations.size() == 0)) {
      bookKeeper.restart();
    }
  }
  

  private void endBatch () {
    if ((impliedRegistrations.size() == 0) && (outrightRegistrations.size() == 0)) {
      bookKeeper.flush();
    }
  }
  

}
