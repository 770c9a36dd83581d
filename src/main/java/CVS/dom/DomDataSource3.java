/*
 * Keeps depth-of-market books for contracts in two tables, one for implied and one for outright
 * quotes, fills them from a server through the delegating book service, and keeps them current
 * with updates pushed through a buffer. getBidTable reuses a stored book or asks the server for
 * new ones with an "added" request. getAskTable hands out copies or one-off snapshots, and
 * unsubscribe drops books and tells the server with a "removed" request. sendMessage queues
 * incoming QI and QO messages, and applyUpdate routes each one by display name to its book, or
 * parks it while the contract is still being registered. The state lock guards the tables and
 * pending markers, the flush lock serializes stop, flush and resync passes, and stop takes the
 * flush lock before the state lock.
 */
package CVS.dom;

import CVS.quotes.ContractRegistry3;
import CVS.quotes.DataSource2;
import CVS.quotes.RegistrationGate;
import CVS.quotes.ServerConfig2;
import CVS.quotes.ThreadOwnershipTracker;
import CVS.quotes.UpdateBuffer;
import CVS.quotes.ContractValidator;
import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DomDataSource3
  extends LifecycleObject
  implements DomServerApi {
  private Hashtable  keyedObjects; //contracts by display name, for routing updates
  private Hashtable impliedEntries; //books by contract for implied mode.
  private Hashtable outrightEntries; //books by contract for outright mode.
  private UpdateBuffer updatesBuffer; //queues incoming book updates
  private RegistrationGate operationGuard; //brackets register and unregister calls
  private Object stateLock;   //synchronize lock for registered entries
  /**
   * Always taken before stateLock when both are held, as in stop and in the flush and sync passes;
   * taking them in the other order from another path could deadlock against those.
   */
  private Object flushLock;  //synchronize lock for flushing and resyncing the book tables
  private boolean debugLogging; //local debug tracing

  private DelegatingBook bookService; //requests book data from the server
  private ForwardingListener bufferListener; //queue observer

  private ContractRegistry3 pendingRegistrations; //lock for any contract that is currently being registered
  private ThreadOwnershipTracker  pendingUnregistrations;  //lock for any contract that is currently being unregistered
  /**
   * Every helper is built here, so the instance is usable before start; the update buffer is only
   * started in start, and pendingRegistrations is only enabled there.
   */
  public DomDataSource3() {
    debugLogging = CVSApplication.isGuiMode();
    keyedObjects = new Hashtable();
    impliedEntries = new Hashtable();
    outrightEntries = new Hashtable();
    bookService = new DelegatingBook(this);
    bufferListener = new ForwardingListener(this);
    updatesBuffer = new UpdateBuffer("DoM Updates Buffer", bufferListener);
    operationGuard = new RegistrationGate();
    pendingRegistrations = new ContractRegistry3();
    pendingUnregistrations = new ThreadOwnershipTracker();
    stateLock = new Object();
    flushLock = new Object();

  }

  /**
   * Returns early on a second call, so the helpers are released once; stop runs first so the books
   * are dropped while the helpers still exist.
   */
  @Override
  public void release() {
    if (isReleased2()){return;}
    stop();
    pendingUnregistrations.release();
    pendingRegistrations.release();
    operationGuard.release();
    updatesBuffer.release();
    bufferListener = null;
    bookService.release();
    super.release();
  }

  /**
   * Passed to each new DomV3Book in createBook.
   */
  public DataSource2 getDefaultMode() {
    return DataSource2.SERVER;
  }

//control

  @Override
  public void start() {
    // Running stop first lets start also act as a restart: existing books are dropped and pending
    // registration is disabled before it is enabled again.
    stop();
    pendingRegistrations.enable();
    updatesBuffer.start();

  }

  @Override
  public void stop() {
    // Both locks are held for the whole teardown, so no registration or update can see a
    // half-cleared table; releaseDeferred and flushTable take the same locks again, which Java
    // monitors allow on the same thread.
    synchronized (flushLock) {
    synchronized (stateLock) {
      updatesBuffer.stop();
      // Runs before the tables are cleared, because the server is told about removals from the
      // current table contents; after clear there would be nothing left to send.
      releaseDeferred();

      for (DomV3Book entry : (Collection<DomV3Book>)impliedEntries.values()) {
        entry.release();
      }
      impliedEntries.clear(); 

      for (DomV3Book entry : (Collection<DomV3Book>)outrightEntries.values()) {
        entry.release();
      }
      outrightEntries.clear(); 

      // Without the display-name map, applyUpdate drops every later update until books are built
      // again.
      keyedObjects.clear(); 

      pendingRegistrations.disable();
      // Both tables are empty at this point, so this always reaches the book service's
      // refreshIfReady.
      finishBooks();
    }
    }

  }

  @Override
  public void reload() {
    // Only the buffer is touched; stored books and registrations stay as they are.
    updatesBuffer.skipUpdates();

  }

  @Override
  public void sync() {
    // Skipped while the book service reports it is delegated; otherwise every stored book is
    // announced as removed to the server, while the local tables keep their entries.
    if (bookService.isDelegated()) {return;}
    releaseDeferred();
  }

  @Override
  public void flush() {
    bookService.refresh();
  }

  @Override
  public void poll() {
    bookService.clearBook();
    // Writes the queued updates to a file named dom_updates_buffer.que in the log manager's
    // current directory.
    updatesBuffer.dumpQueue(new File(LogManager2.getInstance().getCurrentDirectory() + File.separator + "dom_updates_buffer.que"));
  }

  /**
   * Outright entries are sent before implied ones, each table in its own requests.
   */
  private void releaseDeferred() {
    synchronized (flushLock) {
      flushTable(outrightEntries, DomQuoteMode.OUTRIGHT);
      flushTable(impliedEntries, DomQuoteMode.IMPLIED);
    }
  }

  /**
   * Contracts are grouped by each book's getCount value, and one "removed" request is sent per
   * group. For example, counts 2, 2 and 5 give two requests, one with two contracts and one with
   * one. An empty table sends nothing.
   */
  private void flushTable(Hashtable table, DomQuoteMode mode) {
    if (table.size() == 0) {return;}

	final Hashtable groups = new Hashtable();
	ObjectList list;
	int level;

	// Only the grouping is done under the state lock; the server requests below run outside it but
	// still inside the caller's flush lock.
	synchronized (stateLock) {
	  for (Iterator i = table.entrySet().iterator(); i.hasNext(); ) {
		  Map.Entry defEntry = (Map.Entry)i.next();
		  Contract key = (Contract)defEntry.getKey();
		  DomV3Book entry = (DomV3Book)defEntry.getValue();
		  level = entry.getCount();

		  list = (ObjectList)groups.get(level);
		  if (list == null) {
		    list = new ObjectList(1);
		    groups.put(level, list);
		  }

		  list.add(key);
		}
	}

	// The groups are keyed by boxed int, so their iteration order is not defined, and the order of
	// the requests between groups is not fixed either.
	for (Iterator i = groups.entrySet().iterator(); i.hasNext(); ) {
		Map.Entry defEntry = (Map.Entry)i.next();
		list = (ObjectList)defEntry.getValue();

		removeBooks(list.getView(), mode);
		list.release();
	}
	groups.clear();
  }

  /**
   * Skipped while the book service is delegated; otherwise every stored book is fetched again from
   * the server.
   */
  @Override
  public void resetState() {
    if (bookService.isDelegated()) {return;}
    syncPending();
  }

  /**
   * Holds the flush lock so a resync never overlaps a flush or stop; outright entries are
   * refreshed before implied ones.
   */
  final void syncPending() {
    synchronized (flushLock) {
      syncTable(outrightEntries, DomQuoteMode.OUTRIGHT);
      syncTable(impliedEntries, DomQuoteMode.IMPLIED);
    }
  }

  /**
   * Uses the same grouping by getCount as flushTable, but each group is re-requested with an
   * "added" request. The fresh data is copied into the books already in the table, so anyone
   * holding a book keeps the same object.
   */
  private void syncTable(Hashtable table, DomQuoteMode mode) {
    Hashtable groups = new Hashtable();
    ObjectList list;
    int level;

    synchronized (stateLock) {
      for (Iterator i = table.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry defEntry = (Map.Entry)i.next();
        Contract key = (Contract)defEntry.getKey();
        DomV3Book entry = (DomV3Book)defEntry.getValue();
        level = entry.getCount();

        list = (ObjectList)groups.get(level);
        if (list == null) {
          list = new ObjectList(1);
          groups.put(level, list);
        }

        list.add(key);
      }
    }

    for (Iterator i = groups.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry defEntry = (Map.Entry)i.next();
      list = (ObjectList)defEntry.getValue();

      // Runs outside the state lock, so the table can change during the request; each result is
      // matched against the table again below.
      HashMap refreshedTable = buildBooks(list.getView(), mode);
      list.release();

      ObjectList retargeted = new ObjectList(refreshedTable.size());
      synchronized (stateLock) {
        for (Iterator j = refreshedTable.entrySet().iterator(); j.hasNext(); ) {
          Map.Entry entry = (Map.Entry)j.next();
          Contract key = (Contract)entry.getKey();
          DomV3Book refreshedBook = (DomV3Book)entry.getValue();
          // A contract removed while the request was in flight has no active book and is skipped;
          // the refreshed copy is simply dropped.
          DomV3Book activeBook = (DomV3Book)table.get(key);
          if (activeBook != null) {
            activeBook.copyFrom(refreshedBook);

            retargeted.add(activeBook);
          }
        }
      }

      // Listeners are notified after the state lock is released, so a listener that calls back
      // into this source cannot block other registrations on that lock.
      for (int j = 0; j < retargeted.size(); j++) {
        ((DomV3Book)retargeted.get(j)).notifyListeners();
      }
      retargeted.release();
    }
    groups.clear();

  }

//subscription

  @Override
  public HashMap getBidTable(ObjectListView list, int ownerId, DomQuoteMode mode) {
    //books are always tracked under owner -1, whatever the caller passes
    ownerId = -1;
    // Every path, including exceptions caught below, reaches endRegister, because the whole body
    // is wrapped in a catch of Throwable.
    operationGuard.register();
    if (debugLogging) {
      StringBuilder buffer = StringBuilderPool.borrow();
      buffer.append("[........]DOM-CVS-DS-").append(mode).append(":@").append(ownerId).append(" registering: ");
      for (int i = 0; i < list.size(); i++) {
        if (i > 0) {buffer.append(", ");}
        buffer.append(list.get(i));
      }
      ConsoleLogger.println(buffer.toString());
      StringBuilderPool.recycle(buffer);
    }

    HashMap regTable = new HashMap(list.size());
    // Any mode other than IMPLIED uses the outright table.
    Hashtable bookTable = (mode == DomQuoteMode.IMPLIED)? impliedEntries: outrightEntries;
    try {
      ObjectList addedContracts = null;
      ObjectList otherThreadContracts = null;
      ObjectList selfRegisteredContracts = null;

      synchronized (stateLock) {
        Contract contract;
        for (int i = 0; i < list.size(); i++) {
          contract = (Contract)list.get(i);
          // Null and perpetual contracts are skipped silently and never appear in the returned
          // map.
          if ((contract != null) && !contract.isPerpetual()) {
            // The first branch is for a contract this thread is itself still registering, as in a
            // nested call. Waiting for the tag to clear would not end, since only this thread's
            // outer call clears it, so such contracts get a snapshot instead.
            if (pendingRegistrations.isTaggedHere(contract)) {
              if (selfRegisteredContracts == null) {
                selfRegisteredContracts = new ObjectList(list.size() - i);
              }
              selfRegisteredContracts.add(contract);
              //registered again from this thread; these are snapshotted below
            } else if (pendingRegistrations.isTagged(contract)) {
              if (otherThreadContracts == null) {
                otherThreadContracts = new ObjectList(list.size() - i);
              }
              otherThreadContracts.add(contract);
              //another thread is registering these; they are waited for below
            } else {
              DomV3Book book = (DomV3Book)bookTable.get(contract);
              if (book != null) {
                book.setLimit(ownerId);
                regTable.put(contract, book);

              } else {
                if (addedContracts == null) {
                  addedContracts = new ObjectList(list.size() - i);
                }
                addedContracts.add(contract);
                //these will be requested after the loop
              }
            }
          }
        }

        // Tagging inside the same lock that found the books missing makes other threads and
        // applyUpdate see these contracts as pending until the books are stored.
        if (addedContracts != null) {
          //mark the new contracts as pending while their books are requested
          for (int i = 0; i < addedContracts.size(); i++) {
            contract = (Contract)addedContracts.get(i);
            pendingRegistrations.tag(contract);
          }
        }
      }

      if (selfRegisteredContracts != null) {
        if (debugLogging) {
          StringBuilder buffer = StringBuilderPool.borrow();
          buffer.append("[........]DOM-CVS-DS-").append(mode).append(":@").append(ownerId).append(" registering calls in the same thread: ");
          for (int i = 0; i < selfRegisteredContracts.size(); i++) {
            if (i > 0) {buffer.append(", ");}
            buffer.append(selfRegisteredContracts.get(i));
          }
          ConsoleLogger.println(buffer.toString());
          StringBuilderPool.recycle(buffer);
        }

        // The snapshot books are returned to the caller but are not stored in the table, so they
        // receive no updates.
        prepareBooks();
        HashMap booksTable = snapshotBooks(selfRegisteredContracts.getView(), mode);
        Contract contract;
        DomV3Book book;
        for (Iterator i = booksTable.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry entry = (Map.Entry)i.next();
          contract = (Contract)entry.getKey();
          book = (DomV3Book)entry.getValue();
          book.setSize(ownerId);
          regTable.put(contract, book);
        }
        booksTable.clear();
        finishBooks();
        selfRegisteredContracts.release();
      }

      // Server request for contracts with no book yet. The tags set above stay in place through
      // the request, and updates for them arriving meanwhile are parked by applyUpdate.
      if (addedContracts != null) {
        prepareBooks();
        HashMap booksTable = buildBooks(addedContracts.getView(), mode);
        Contract contract;
        DomV3Book book;
        ObjectList buffer;
        synchronized (stateLock) {
          if (booksTable != null) {
            for (Iterator i = booksTable.entrySet().iterator(); i.hasNext(); ) {
              Map.Entry entry = (Map.Entry)i.next();
              contract = (Contract)entry.getKey();
              book = (DomV3Book)entry.getValue();
              book.setLimit(ownerId);
              book.setSize(ownerId);
              // The book is put into the table before its parked updates are re-queued. When
              // applyUpdate takes them off the buffer it then finds the book instead of parking
              // them again.
              bookTable.put(contract, book);
              regTable.put(contract, book);
              //forward updates that arrived while the book was pending
              buffer = pendingRegistrations.takePending(contract);
              if (buffer != null) {
                for (int j = 0; j < buffer.size(); j++) {
                  sendMessage((XmlNode)buffer.get(j));
                }
                buffer.release();
              }
            }
            booksTable.clear();
          }
          // Every added contract is untagged, including any the server did not return. This ends
          // the wait of other threads, which then find no book and leave those contracts out.
          for (int i = 0; i < addedContracts.size(); i++) {
            contract = (Contract)addedContracts.get(i);
            pendingRegistrations.untag(contract);
          }
        }
        addedContracts.release();
        finishBooks();
      }

      // Another thread is adding these books. Every 10 ms this checks whether any of them is still
      // tagged, and stops once none is.
      if (otherThreadContracts != null) { //wait for the pending objects to be received and try to extract them
        boolean pending;
        int pollingInterval = 10;  //ms
        do {
          try {
            Thread.sleep(pollingInterval);
          } catch (Throwable ex) {
            // An interrupted sleep ends the wait early; the lookup below then returns only books
            // already stored.
            break;
          }
          pending = false;
          for (int i = 0 ; i < otherThreadContracts.size(); i++) {
            Contract contract = (Contract)otherThreadContracts.get(i);
            if (pendingRegistrations.isTagged(contract)) {
              pending = true;
              break;
            }
          }
        }
        while (pending);
        // Once the other thread has untagged the contracts, their books are read from the table,
        // the same way as for a book that was already there.
        synchronized (stateLock) {
          for (int i = 0; i < otherThreadContracts.size(); i++) {
            Contract contract = (Contract)otherThreadContracts.get(i);
            if (contract != null) {
              DomV3Book book = (DomV3Book)bookTable.get(contract);
              if (book != null) {
                book.setLimit(ownerId);
                regTable.put(contract, book);
              }
            }
          }
        }
        otherThreadContracts.release();
      }
    } catch (Throwable ex) {
      // Failures are only reported, so the caller gets whatever books were collected before the
      // error.
      ErrorReporter.report(ex, this.getClass(), "CVS - register dom");
    }

    operationGuard.endRegister();
    return regTable;
  }

  /**
   * Sends one "added" request with a QI or QO child per contract, named by display name, then
   * turns each valid child of the reply into a book. A contract the validator allows is marked
   * overwrite=delayed; otherwise, if only its exchange is validated, it is marked realtime;
   * otherwise it gets no such attribute. The result is never null; it is empty on failure or on an
   * invalid reply.
   */
  private HashMap buildBooks(ObjectListView list, DomQuoteMode mode) {

    HashMap result = new HashMap(list.size());

    ContractValidator cv = ContractValidator.getInstance();

    try {
      XmlNode request = new XmlNode("added");

      for (int i = 0; i < list.size(); i++) {
        Contract contract = (Contract)list.get(i);
        XmlNode quote = new XmlNode((mode == DomQuoteMode.IMPLIED)? "QI": "QO");
        quote.setAttribute("I", contract.getDisplayName());
        if (cv.isContractAllowed(contract)) {
          quote.setAttribute("overwrite", "delayed");
        } else if (cv.isExchangeValidated(contract)) {
          quote.setAttribute("overwrite", "realtime");
        }

        request.addChild(quote);
      }

      // The request is passed through parseQuote before it goes out with requestQuote, addressed
      // by the service's name.
      String jabberID = bookService.getName();
      XmlNode encrypted = bookService.parseQuote(request);

      XmlNode quotes = bookService.requestQuote(jabberID, encrypted);
      if ((quotes != null) && (bookService.isQuoteValid(quotes))) {
        Vector children = quotes.getChildren();
        if (children != null) {
          for (int i = 0; i < children.size(); i++) {
            DomV3Book book = createBook(mode, (XmlNode)children.elementAt(i));
            if (book != null) {
              result.put(book.getContract(), book);
            }
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, this.getClass(), "register books");
    }

    return result;
  }

  private DomV3Book createBook(DomQuoteMode mode, XmlNode quote) {
    String type = quote.getCode();
    if (type.equals("QO") | type.equals("QI")) {
      String displayName = quote.getAttribute("I");
      if (displayName != null) {
        Contract contract = ContractFactory.getInstance().findContractByName(displayName);
        if (contract != null) {
          keyedObjects.put(displayName, contract); //mapped for updates processing
          DomV3Book book = new DomV3Book(mode, contract, getDefaultMode());
          book.load(quote);
          return book;
        }
      }
    }
    return null;
  }

  /**
   * Wraps the single contract for getAskTable, so the result is a copy or a snapshot, not a
   * registered book. Null is returned if no book came back.
   */
  @Override
  public DomBook getBook(Contract contract, int ownerId, DomQuoteMode mode) {
    ObjectList list = new ObjectList(1);
    list.add(contract);

     HashMap result = getAskTable(list.getView(), ownerId, mode);
     DomBook book = (DomBook)result.get(contract);
     result.clear();
     list.release();
     return book;
  }

  /**
   * Read-only counterpart of getBidTable. A stored book is copied; otherwise a snapshot is
   * requested. Neither path adds to the table, tags contracts or waits for other threads.
   */
  @Override
  public HashMap getAskTable(ObjectListView list, int ownerId, DomQuoteMode mode) {
    //books are always tracked under owner -1, whatever the caller passes
    ownerId = -1;
    operationGuard.register();

    if (debugLogging) {
      StringBuilder buffer = StringBuilderPool.borrow();
      buffer.append("[........]DOM-CVS-DS-").append(mode).append(":@").append(ownerId).append(" snapshoting: ");
      for (int i = 0; i < list.size(); i++) {
        if (i > 0) {buffer.append(", ");}
        buffer.append(list.get(i));
      }
      ConsoleLogger.println(buffer.toString());
      StringBuilderPool.recycle(buffer);
    }

    HashMap regTable = new HashMap(list.size());
    Hashtable bookTable = (mode == DomQuoteMode.IMPLIED)? impliedEntries: outrightEntries;
    try {
      ObjectList regContracts = null;

      synchronized (stateLock) {
        Contract contract;
        DomV3Book book;

        for (int i = 0; i < list.size(); i++) {
          contract = (Contract)list.get(i);
          if ((contract != null) && !contract.isPerpetual()) {
            DomV3Book sourceBook = (DomV3Book)bookTable.get(contract);
            if (sourceBook != null) {
              // The copy is a new DomV3Book built from the stored one, so later updates to the
              // stored book do not show in it.
              book = copyBookAt(sourceBook, ownerId);
              regTable.put(contract, book);
            } else {
              if (regContracts == null) {
                regContracts = new ObjectList(list.size() - i);
              }
              regContracts.add(contract);
            }
          }
        }
      }
      if (regContracts != null) {
        prepareBooks();
        // prepareBooks runs before the request and finishBooks after it, the same way as around
        // the "added" request in getBidTable.
        HashMap booksTable = snapshotBooks(regContracts.getView(), mode);
        Contract contract;
        DomV3Book book;
        synchronized (stateLock) {
          for (Iterator i = booksTable.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            contract = (Contract)entry.getKey();
            book = (DomV3Book)entry.getValue();
            book.setSize(ownerId);
            regTable.put(contract, book);

          }
          booksTable.clear();
        }
        finishBooks();
        regContracts.release();
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, this.getClass(), "CVS - snapshot dom");
    }

    operationGuard.endRegister();
    return regTable;
  }

  /**
   * Same request shape as buildBooks but sent as "snapshot" and without overwrite attributes; an
   * empty map is returned on failure.
   */
  private HashMap snapshotBooks(ObjectListView list, DomQuoteMode mode) {
    HashMap result = new HashMap(list.size());

    try {

      XmlNode request = new XmlNode("snapshot");
      for (int i = 0; i < list.size(); i++) {
        Contract contract = (Contract)list.get(i);
        XmlNode quote = new XmlNode((mode == DomQuoteMode.IMPLIED)? "QI": "QO");
        quote.setAttribute("I", contract.getDisplayName());
        request.addChild(quote);
      }

      String jabberID = bookService.getName();
      XmlNode encrypted = bookService.parseQuote(request);

      XmlNode quotes = bookService.requestQuote(jabberID, encrypted);
      if ((quotes != null) && bookService.isQuoteValid(quotes)) {
        Vector children = quotes.getChildren();
        if (children != null) {

          for (int i = 0; i < children.size(); i++) {
            DomV3Book book = createBook(mode, (XmlNode)children.elementAt(i));
            if (book != null) {
              result.put(book.getContract(), book);
            }
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, this.getClass(), "snapshot books");
    }
    return result;
  }

  /**
   * Builds a new book from the given one, then calls setOffset with the owner id.
   */
  private DomV3Book copyBookAt(DomV3Book book, int ownerId) {
    DomV3Book copy = new DomV3Book(book);
    copy.setOffset(ownerId);
    return copy;
  }

  /**
   * Wraps the single contract in a list and passes it to unsubscribe with the same owner and mode.
   */
  @Override
  public void subscribe(Contract contract, int ownerId, DomQuoteMode mode) {
    ObjectList list = new ObjectList(1);
    list.add(contract);
    unsubscribe(list.getView(), ownerId, mode);
    list.release();
  }

  /**
   * For each stored book, setOffset is called with the fixed owner id, and the book is removed
   * only when getOffset then reads zero. Removed contracts are tracked until the server has been
   * sent the "removed" request. A second thread unsubscribing the same contract waits for that to
   * finish, while a nested call on the tracking thread only logs it.
   */
  @Override
  public void unsubscribe(ObjectListView list, int ownerId, DomQuoteMode mode) {
    //books are always tracked under owner -1, whatever the caller passes
    ownerId = -1;
    operationGuard.unregister();

    if (debugLogging) {
      StringBuilder buffer = StringBuilderPool.borrow();
      buffer.append("[........]DOM-CVS-DS-").append(mode).append(":@").append(ownerId).append(" unregistering: ");
      for (int i = 0; i < list.size(); i++) {
        if (i > 0) {buffer.append(", ");}
        buffer.append(list.get(i));
      }
      ConsoleLogger.println(buffer.toString());
      StringBuilderPool.recycle(buffer);
    }

    Hashtable bookTable = (mode == DomQuoteMode.IMPLIED)? impliedEntries: outrightEntries;

    try {
      ObjectList removedContracts = null;

      ObjectList otherThreadContracts = null;
      ObjectList selfUnregContracts = null;

      synchronized (stateLock) {
        for (int i = 0; i < list.size(); i++) {
          Contract contract = (Contract)list.get(i);
          if (contract != null) {

            if (pendingUnregistrations.isOwnedByCurrentThread(contract)) {
              if (selfUnregContracts == null) {
                selfUnregContracts = new ObjectList(list.size() - i);
              }
              selfUnregContracts.add(contract);
            } else
            if (pendingUnregistrations.isTracked(contract)) {
              if (otherThreadContracts == null) {
                otherThreadContracts = new ObjectList(list.size() - i);
              }
              otherThreadContracts.add(contract);
              //another thread is unregistering these; they are waited for below
            } else {

              DomV3Book book = (DomV3Book)bookTable.get(contract);
              if (book != null) {
                book.setOffset(ownerId);
                // A book whose offset is still non-zero stays in the table, and the server is not
                // told about it.
                if (book.getOffset() == 0) {
                  if (removedContracts == null) {
                    removedContracts = new ObjectList(list.size() - i);
                  }
                  removedContracts.add(contract);
                  // The book leaves the table under the lock, before the server is told, so a
                  // registration running meanwhile finds no book and asks for a new one.
                  bookTable.remove(contract);
                  book.release();
                }
              }
            }
          }
        }

        if (removedContracts != null) {
          //mark the removed contracts while the server is told
          Contract contract;

          for (int i = 0; i < removedContracts.size(); i++) {
            contract = (Contract)removedContracts.get(i);
            pendingUnregistrations.track(contract);
          }
        }
      }

      if (selfUnregContracts != null) {
        if (debugLogging) {
          StringBuilder buffer = StringBuilderPool.borrow();
          buffer.append("[........]DOM-CVS-DS-").append(mode).append(":@").append(ownerId).append(" unregistering calls in the same thread: ");
          for (int i = 0; i < selfUnregContracts.size(); i++) {
            if (i > 0) {buffer.append(", ");}
            buffer.append(selfUnregContracts.get(i));
          }
          ConsoleLogger.println(buffer.toString());
          StringBuilderPool.recycle(buffer);
        }
        // Apart from the debug log, contracts already being unregistered by this thread need no
        // further work.
        selfUnregContracts.release();
      }
      if (removedContracts != null) {

        // The server request runs outside the state lock; the contracts stay tracked until it
        // returns, and are then untracked.
        removeBooks(removedContracts.getView(), mode);

        Contract contract;
        for (int i = 0; i < removedContracts.size(); i++) {
          contract = (Contract)removedContracts.get(i);
          pendingUnregistrations.untrack(contract);
        }
        removedContracts.release();
        finishBooks();
      }
      // Another thread is removing these books. Every 10 ms this checks whether any is still
      // tracked, then gives each one that is still stored the same offset check as above. An
      // interrupted sleep ends the wait early.
      if (otherThreadContracts != null) { //wait for the pending objects to be received and try to extract them
        boolean pending;
        int pollingInterval = 10;  //ms
        do {
          try {
            Thread.sleep(pollingInterval);
          } catch (Throwable ex) {
            break;
          }
          pending = false;
          for (int i = 0 ; i < otherThreadContracts.size(); i++) {
            Contract contract = (Contract)otherThreadContracts.get(i);
            if (pendingUnregistrations.isTracked(contract)) {
              pending = true;
              break;
            }
          }
        }
        while (pending);
        ObjectList removedFromWaitList = null;
        synchronized (stateLock) {
          for (int i = 0; i < otherThreadContracts.size(); i++) {
            Contract contract = (Contract)otherThreadContracts.get(i);
            if (contract != null) {
              DomV3Book book = (DomV3Book)bookTable.get(contract);
              if (book != null) {
                book.setOffset(ownerId);

                if (book.getOffset() == 0) {
                  if (removedFromWaitList == null) {
                    removedFromWaitList = new ObjectList(list.size() - i);
                  }
                  removedFromWaitList.add(contract);
                  bookTable.remove(contract);
                  book.release();
                }
              }
            }
          }
          if (removedFromWaitList != null) {
            for (int i = 0; i < removedFromWaitList.size(); i++) {
              Contract contract = (Contract)removedFromWaitList.get(i);
              // Tracked again under the lock for the same reason as the first pass: later callers
              // wait until the server has been told.
              pendingUnregistrations.track(contract);
            }
          }
        }

        if (removedFromWaitList != null) {
          removeBooks(removedFromWaitList.getView(),mode);

          Contract contract;
          for (int i = 0; i < removedFromWaitList.size(); i++) {
            contract = (Contract)removedFromWaitList.get(i);
            pendingUnregistrations.untrack(contract);
          }
          removedFromWaitList.release();
          finishBooks();
        }

        otherThreadContracts.release();
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, this.getClass(), "CVS - unregister dom");
    }
    operationGuard.endUnregister();

  }

  /**
   * Empty lists send nothing. The server reply is ignored, and any failure is reported and not
   * passed on.
   */
  private void removeBooks(ObjectListView list, DomQuoteMode mode) {
    try {
      if (list.size() == 0) {return;}
      XmlNode request = new XmlNode("removed");
      for (int i = 0; i < list.size(); i++) {
        Contract contract = (Contract)list.get(i);
        XmlNode quote = new XmlNode((mode == DomQuoteMode.IMPLIED)? "QI": "QO");
        quote.setAttribute("I", contract.getDisplayName());
        request.addChild(quote);
      }

      String jabberID = bookService.getName();
      XmlNode encrypted = bookService.parseQuote(request);
      bookService.requestQuote(jabberID, encrypted); //no response is needed
    } catch (Throwable ex) {
      ErrorReporter.report(ex, this.getClass(), "unregister books");
    }

  }

//subscriber

  @Override
  public boolean handleRequest(XmlNode request) {
    // Accepts only QO and QI codes, the same two that createBook turns into books.
    String type = request.getCode();
    return (type.equals("QO") || type.equals("QI"));
  }

  @Override
  public void sendMessage(XmlNode message) {
    //all updates go through the buffer
    updatesBuffer.push(message);

  }
  //Applies an update to its book, or parks it while the contract is being registered
  final void applyUpdate(XmlNode update) {
    String displayName = update.getAttribute("I");
    if (displayName == null) {return;}
    Contract contract = (Contract)keyedObjects.get(displayName);
    if (contract == null) {return;}
    // Any code other than QI is treated as outright.
    DomQuoteMode mode = update.getCode().equals("QI")? DomQuoteMode.IMPLIED: DomQuoteMode.OUTRIGHT;
    DomV3Book book = null;

    if (mode == DomQuoteMode.IMPLIED) {
      book = (DomV3Book)impliedEntries.get(contract);
    } else if (mode == DomQuoteMode.OUTRIGHT) {
      book = (DomV3Book)outrightEntries.get(contract);
    }

    // The first lookup takes no state lock. When it misses, the check is repeated under the lock,
    // because getBidTable stores the book and untags the contract under that lock. The locked
    // check therefore sees either the pending tag, and parks the update, or the stored book.
    if (book == null) {
      synchronized (stateLock) {
        if (pendingRegistrations.isTagged(contract)) {
          pendingRegistrations.addPending(contract, update);
          return;
        }

        if (mode == DomQuoteMode.IMPLIED) {
          book = (DomV3Book)impliedEntries.get(contract);
        } else if (mode == DomQuoteMode.OUTRIGHT) {
          book = (DomV3Book)outrightEntries.get(contract);
        }        
        if (book == null) {return;}
      }    
    }
    
    // INIT="T" reloads the whole book from the message; any other or missing value applies it as
    // an incremental update.
    String tag = update.getAttribute("INIT");

    if ((tag != null) && tag.equals("T")) {
      book.load(update);
    }
    else {
      book.update(update);
    }


  }

    /**
     * Passes through the book service's snapshot.
     */
    @Override
    public ServerConfig2 getServerConfig() {
      return bookService.getSnapshot();
	}

  /**
   * Only when both tables are empty is the book service's delegate started before a server
   * request. For example, the first registration after start calls startDelegate, while later
   * ones, with books already stored, do not.
   */
  private void prepareBooks() {

    if ((impliedEntries.size() == 0) && (outrightEntries.size() == 0)) {
      bookService.startDelegate();
    }
  }

  /**
   * Called after a request or a removal: once no book is left in either table, refreshIfReady is
   * called on the book service.
   */
  private void finishBooks() {
    if ((impliedEntries.size() == 0) && (outrightEntries.size() == 0)) {
      bookService.refreshIfReady();
    }
  }

}
