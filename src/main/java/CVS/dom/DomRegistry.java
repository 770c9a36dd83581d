package CVS.dom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.DataSource2;
import CVS.quotes.ServerConfig2;
import CVS.quotes.UpdateBuffer;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * DoM data source of the 1.x quotes protocol. It registers books at the DoM service through a
 * DomLiveProxy, keeps one DomDataSource2 book per contract and mode, counted per level, and
 * applies the service's updates to them. A DomUpdatesSimulator can shift the registered books
 * for diagnostics.
 */
public class DomRegistry extends LifecycleObject implements DomServerApi {

  private Hashtable contractsByName;   // display name -> contract, for routing updates
  private Hashtable impliedBooks;     // contract -> DomDataSource2
  private Hashtable outrightBooks;    // contract -> DomDataSource2
  private DomLiveProxy service;
  private DomLiveForwarder bufferListener;
  private UpdateBuffer updateBuffer;
  private DomUpdatesSimulator simulator;
  private Object lock;

  public DomRegistry() {
    contractsByName = new Hashtable();
    impliedBooks = new Hashtable();
    outrightBooks = new Hashtable();
    service = new DomLiveProxy(this);
    bufferListener = new DomLiveForwarder(this);
    updateBuffer = new UpdateBuffer("DoM Updates Buffer", bufferListener);
    lock = new Object();
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    close();
    stop();
    updateBuffer.release();
    bufferListener = null;
    service.release();
    super.release();
  }

  public DataSource2 mode() {
    return DataSource2.SERVER;
  }

  @Override
  public void start() {
    stop();
    updateBuffer.start();
  }

  /**
   * Removes every book at the service and releases it.
   */
  @Override
  public void stop() {
    synchronized (lock) {
      updateBuffer.stop();
      removeAll();
      releaseBooks(impliedBooks);
      releaseBooks(outrightBooks);
      contractsByName.clear();
      endBatch();
    }
  }

  private void releaseBooks(Hashtable books) {
    for (Iterator i = books.values().iterator(); i.hasNext(); ) {
      ((DomDataSource2) i.next()).release();
    }
    books.clear();
  }

  @Override
  public void reload() {
    updateBuffer.skipUpdates();
  }

  @Override
  public void sync() {
    if (service.isOnDedicatedServer()) {
      return;
    }
    removeAll();
  }

  @Override
  public void flush() {
    service.pump();
  }

  @Override
  public void poll() {
    service.stop2();
    File queFile = new File(LogManager2.getInstance().getCurrentDirectory() + File.separator + "dom_updates_buffer.que");
    updateBuffer.dumpQueue(queFile);
  }

  @Override
  public void resetState() {
    if (service.isOnDedicatedServer()) {
      return;
    }
    syncAll();
  }

  /**
   * Sends removal requests for all registered books, one per mode and level.
   */
  private void removeAll() {
    synchronized (lock) {
      HashMap groups = groupByLevel(outrightBooks);
      for (Iterator i = groups.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry entry = (Map.Entry) i.next();
        removeBooks(((ObjectList) entry.getValue()).getView(), (Integer) entry.getKey(), DomQuoteMode.OUTRIGHT);
      }
      groups = groupByLevel(impliedBooks);
      for (Iterator i = groups.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry entry = (Map.Entry) i.next();
        removeBooks(((ObjectList) entry.getValue()).getView(), (Integer) entry.getKey(), DomQuoteMode.IMPLIED);
      }
    }
  }

  /**
   * Re-requests all registered books at their current levels and merges the replies into them.
   */
  final void syncAll() {
    synchronized (lock) {
      reloadBooks(outrightBooks, DomQuoteMode.OUTRIGHT);
      reloadBooks(impliedBooks, DomQuoteMode.IMPLIED);
    }
  }

  private void reloadBooks(Hashtable books, DomQuoteMode qMode) {
    HashMap groups = groupByLevel(books);
    for (Iterator i = groups.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry entry = (Map.Entry) i.next();
      HashMap latest = requestBooks("added", ((ObjectList) entry.getValue()).getView(), (Integer) entry.getKey(), qMode);
      for (Iterator j = latest.values().iterator(); j.hasNext(); ) {
        DomDataSource2 fresh = (DomDataSource2) j.next();
        DomDataSource2 book = (DomDataSource2) books.get(fresh.getContract());
        if (book != null) {
          book.copyFrom(fresh);
          book.notifyListeners();
        }
        fresh.release();
      }
    }
  }

  /**
   * Contracts of the given books grouped by the books' current level.
   */
  private HashMap groupByLevel(Hashtable books) {
    HashMap groups = new HashMap();
    for (Iterator i = books.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry entry = (Map.Entry) i.next();
      int level = ((DomDataSource2) entry.getValue()).getCount();
      ObjectList list = (ObjectList) groups.get(level);
      if (list == null) {
        list = new ObjectList(1);
        groups.put(level, list);
      }
      list.add(entry.getKey());
    }
    return groups;
  }

  /**
   * Registers the contracts at the given level and returns the contracts' books. Each call adds
   * one level to a book; a book whose highest level changes is re-requested at that level.
   */
  @Override
  public HashMap getBidTable(ObjectListView contractList, int level, DomQuoteMode qMode) {
    HashMap tbl = new HashMap(contractList.size());
    Hashtable books = (qMode == DomQuoteMode.IMPLIED) ? impliedBooks : outrightBooks;
    try {
      synchronized (lock) {
        ObjectList newContracts = new ObjectList(contractList.size());
        for (int i = 0; i < contractList.size(); i++) {
          Contract contract = (Contract) contractList.get(i);
          if ((contract == null) || contract.isPerpetual()) {
            continue;
          }
          DomDataSource2 book = (DomDataSource2) books.get(contract);
          if (book == null) {
            newContracts.add(contract);
            continue;
          }
          book.setLimit(level);
          if (book.getCount() != book.getLimit()) {
            resetLevel(book, qMode);
          }
          tbl.put(contract, book);
        }
        if (newContracts.size() > 0) {
          beginBatch();
          HashMap created = requestBooks("added", newContracts.getView(), level, qMode);
          for (Iterator j = created.entrySet().iterator(); j.hasNext(); ) {
            Map.Entry entry = (Map.Entry) j.next();
            DomDataSource2 book = (DomDataSource2) entry.getValue();
            book.setLimit(level);
            book.setSize(level);
            books.put(entry.getKey(), book);
            tbl.put(entry.getKey(), book);
          }
          endBatch();
        }
        newContracts.release();
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CVS - register dom v1");
    }
    return tbl;
  }

  /**
   * Requests the book again at its highest registered level.
   */
  private void resetLevel(DomDataSource2 book, DomQuoteMode qMode) {
    int target = book.getLimit();
    ObjectList list = new ObjectList(1);
    list.add(book.getContract());
    HashMap latest = requestBooks("added", list.getView(), target, qMode);
    list.release();
    DomDataSource2 fresh = (DomDataSource2) latest.get(book.getContract());
    if (fresh != null) {
      book.copyFrom(fresh);
      fresh.release();
    }
    book.setSize(target);
    book.notifyListeners();
  }

  @Override
  public DomBook getBook(Contract contract, int level, DomQuoteMode qMode) {
    ObjectList list = new ObjectList(1);
    list.add(contract);
    HashMap tbl = getAskTable(list.getView(), level, qMode);
    DomBook book = (DomBook) tbl.get(contract);
    tbl.clear();
    list.release();
    return book;
  }

  /**
   * Returns copies of the registered books, and snapshots of the others; nothing is registered.
   */
  @Override
  public HashMap getAskTable(ObjectListView contractList, int level, DomQuoteMode qMode) {
    HashMap tbl = new HashMap(contractList.size());
    Hashtable books = (qMode == DomQuoteMode.IMPLIED) ? impliedBooks : outrightBooks;
    try {
      synchronized (lock) {
        ObjectList missing = new ObjectList(contractList.size());
        for (int i = 0; i < contractList.size(); i++) {
          Contract contract = (Contract) contractList.get(i);
          if ((contract == null) || contract.isPerpetual()) {
            continue;
          }
          DomDataSource2 book = (DomDataSource2) books.get(contract);
          if (book != null && (book.getCount() == level || book.getCount() == -1)) {
            DomDataSource2 copy = new DomDataSource2(book);
            copy.setSize(level);
            tbl.put(contract, copy);
          }
          else {
            missing.add(contract);
          }
        }
        if (missing.size() > 0) {
          beginBatch();
          HashMap snaps = requestBooks("snapshot", missing.getView(), level, qMode);
          for (Iterator j = snaps.values().iterator(); j.hasNext(); ) {
            DomDataSource2 book = (DomDataSource2) j.next();
            book.setSize(level);
            tbl.put(book.getContract(), book);
          }
          endBatch();
        }
        missing.release();
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CVS - snapshot dom v1");
    }
    return tbl;
  }

  @Override
  public void subscribe(Contract contract, int level, DomQuoteMode qMode) {
    ObjectList list = new ObjectList(1);
    list.add(contract);
    unsubscribe(list.getView(), level, qMode);
    list.release();
  }

  /**
   * Removes one level from each book; a book without levels is removed at the service.
   */
  @Override
  public void unsubscribe(ObjectListView contractList, int level, DomQuoteMode qMode) {
    Hashtable books = (qMode == DomQuoteMode.IMPLIED) ? impliedBooks : outrightBooks;
    try {
      synchronized (lock) {
        ObjectList removeList = new ObjectList(contractList.size());
        for (int i = 0; i < contractList.size(); i++) {
          Contract contract = (Contract) contractList.get(i);
          DomDataSource2 book = (contract == null) ? null : (DomDataSource2) books.get(contract);
          if (book == null) {
            continue;
          }
          book.setOffset(level);
          if (book.getOffset() == 0) {
            removeList.add(contract);
            books.remove(contract);
            book.release();
          }
          else if (book.getCount() != book.getLimit()) {
            resetLevel(book, qMode);
          }
        }
        if (removeList.size() > 0) {
          removeBooks(removeList.getView(), level, qMode);
          endBatch();
        }
        removeList.release();
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CVS - unregister dom v1");
    }
  }

  /**
   * Sends an "added" or "snapshot" request and builds a book from each quote of the reply.
   */
  private HashMap requestBooks(String code, ObjectListView contractList, int level, DomQuoteMode qMode) {
    HashMap tbl = new HashMap(contractList.size());
    try {
      XmlNode request = new XmlNode(code);
      for (int i = 0; i < contractList.size(); i++) {
        Contract contract = (Contract) contractList.get(i);
        XmlNode node = new XmlNode((qMode == DomQuoteMode.IMPLIED) ? "QI" : "QO");
        node.setAttribute("I", contract.getDisplayName());
        if (level > 0) {
          node.setAttribute("level", String.valueOf(level));
        }
        request.addChild(node);
      }
      String corrId = service.getName();
      XmlNode reply = service.requestQuote(corrId, service.parseQuote(request));
      if ((reply != null) && service.isQuoteValid(reply)) {
        Vector children = reply.getChildren();
        if (children != null) {
          for (int i = 0; i < children.size(); i++) {
            DomDataSource2 book = createBook(qMode, (XmlNode) children.elementAt(i));
            if (book != null) {
              tbl.put(book.getContract(), book);
            }
          }
        }
      }
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "request books");
    }
    return tbl;
  }

  private DomDataSource2 createBook(DomQuoteMode qMode, XmlNode quote) {
    String code = quote.getCode();
    if (!code.equals("QO") && !code.equals("QI")) {
      return null;
    }
    String name = quote.getAttribute("I");
    if (name == null) {
      return null;
    }
    Contract contract = ContractFactory.getInstance().findContractByName(name);
    if (contract == null) {
      return null;
    }
    contractsByName.put(name, contract);
    DomDataSource2 book = new DomDataSource2(qMode, contract, mode());
    book.load(quote);
    return book;
  }

  private void removeBooks(ObjectListView contractList, int level, DomQuoteMode qMode) {
    try {
      if (contractList.size() == 0) {
        return;
      }
      XmlNode request = new XmlNode("removed");
      for (int i = 0; i < contractList.size(); i++) {
        Contract contract = (Contract) contractList.get(i);
        XmlNode node = new XmlNode((qMode == DomQuoteMode.IMPLIED) ? "QI" : "QO");
        node.setAttribute("I", contract.getDisplayName());
        node.setAttribute("level", String.valueOf(level));
        request.addChild(node);
      }
      String corrId = service.getName();
      service.requestQuote(corrId, service.parseQuote(request));
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "unregister books");
    }
  }

  @Override
  public boolean handleRequest(XmlNode node) {
    String code = node.getCode();
    return code.equals("QO") || code.equals("QI");
  }

  @Override
  public void sendMessage(XmlNode node) {
    updateBuffer.push(node);
  }

  /**
   * Applies an update from the buffer to its book: INIT="T" replaces the book.
   */
  final void onMessage(XmlNode node) {
    String name = node.getAttribute("I");
    Contract contract = (name == null) ? null : (Contract) contractsByName.get(name);
    if (contract == null) {
      return;
    }
    Hashtable books = node.getCode().equals("QI") ? impliedBooks : outrightBooks;
    DomDataSource2 book = (DomDataSource2) books.get(contract);
    if (book == null) {
      return;
    }
    String init = node.getAttribute("INIT");
    if ((init != null) && init.equals("T")) {
      book.load(node);
    }
    else {
      book.update(node);
    }
  }

  @Override
  public ServerConfig2 getServerConfig() {
    return service.getStatus();
  }

  /**
   * Starts the updates simulator over the registered books.
   */
  public synchronized void subscribe(DomSettings settings) {
    close();
    simulator = new DomUpdatesSimulator(this, settings, impliedBooks, outrightBooks);
  }

  /**
   * Stops the updates simulator.
   */
  public synchronized void close() {
    if (simulator != null) {
      simulator.release();
      simulator = null;
    }
  }

  private void beginBatch() {
    if ((impliedBooks.size() == 0) && (outrightBooks.size() == 0)) {
      service.restart();
    }
  }

  private void endBatch() {
    if ((impliedBooks.size() == 0) && (outrightBooks.size() == 0)) {
      service.flush();
    }
  }
}
