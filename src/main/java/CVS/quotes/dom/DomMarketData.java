package CVS.quotes.dom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.dom.DomBook;
import CVS.dom.DomDataSource;
import CVS.dom.DomQuoteMode;
import CVS.dom.DomV2Book;
import CVS.quotes.ConnectableQuoteSource;
import CVS.quotes.ContractRegistry3;
import CVS.quotes.DataSource2;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Depth-of-market books of one MDP connection: one book per contract and mode (QO outright, QI
 * implied), registered at the MDP server per level with "added"/"removed" requests, read once with
 * "snapshot", and updated by the QO/QI book events that the connection passes on.
 */
public class DomMarketData extends LifecycleObject implements DomDataSource {

    private final String providerName;
    private final DataSource2 source;
    private final Hashtable contractsByName = new Hashtable();   // display name -> contract
    private final Hashtable outrightBooks = new Hashtable();     // contract -> DomV2Book
    private final Hashtable impliedBooks = new Hashtable();      // contract -> DomV2Book
    // Contracts being registered; their events are held and replayed once the book stands.
    private final ContractRegistry3 pending = new ContractRegistry3();
    private final Object lock = new Object();

    public DomMarketData(String providerName) {
        this.providerName = providerName;
        this.source = DataSource2.fromCode(providerName);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        releaseAll();
        pending.release();
        super.release();
    }

    /**
     * Opens registrations once the session's data is loaded.
     */
    public void flushReservations() {
        pending.enable();
    }

    /**
     * Removes every book at the server and empties it, before a disconnect or logout. The books
     * and their levels are kept for refreshAllLevels.
     */
    public void resetAllLevels() {
        synchronized (lock) {
            removeGroups(outrightBooks, DomQuoteMode.OUTRIGHT);
            removeGroups(impliedBooks, DomQuoteMode.IMPLIED);
            clearBooks(outrightBooks);
            clearBooks(impliedBooks);
        }
    }

    /**
     * Registers every book again at its level, after a login, and loads it from the reply.
     */
    public void refreshAllLevels() {
        synchronized (lock) {
            reloadGroups(outrightBooks, DomQuoteMode.OUTRIGHT);
            reloadGroups(impliedBooks, DomQuoteMode.IMPLIED);
        }
    }

    /**
     * Removes all books at the server and releases them, when the session's data is unloaded.
     */
    public void releaseAll() {
        synchronized (lock) {
            resetAllLevels();
            releaseBooks(outrightBooks);
            releaseBooks(impliedBooks);
            contractsByName.clear();
        }
        pending.disable();
    }

    /**
     * Whether the message is a book event (QO or QI) of a contract registered here.
     */
    public boolean isBookEvent(XmlNode node) {
        String code = node.getCode();
        if (!code.equals("QO") && !code.equals("QI")) {
            return false;
        }
        String name = node.getAttribute("I");
        return name != null && contractsByName.containsKey(name);
    }

    /**
     * Applies a book event: INIT="T" replaces the book, any other event changes its levels.
     */
    public void onBookEvent(XmlNode node) {
        String name = node.getAttribute("I");
        Contract contract = (name == null) ? null : (Contract) contractsByName.get(name);
        if (contract == null) {
            return;
        }
        // No lock here: the connection's reader thread must not wait on a registration that
        // waits for its reply. Events of a contract being registered are held for it.
        if (pending.isTagged(contract)) {
            pending.addPending(contract, node);
            return;
        }
        DomV2Book book = (DomV2Book) booksFor(node.getCode().equals("QI") ? DomQuoteMode.IMPLIED : DomQuoteMode.OUTRIGHT).get(contract);
        if (book != null) {
            apply(book, node);
        }
    }

    // DomDataSource

    /**
     * Registers the contracts at the level and returns their books. Each call adds the level to
     * a book; a book whose highest level changes is requested again at that level.
     */
    @Override
    public HashMap getBidTable(ObjectListView contracts, int level, DomQuoteMode mode) {
        HashMap table = new HashMap(contracts.size());
        Hashtable books = booksFor(mode);
        try {
            synchronized (lock) {
                ObjectList added = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    if (contract == null || contract.isPerpetual()) {
                        continue;
                    }
                    DomV2Book book = (DomV2Book) books.get(contract);
                    if (book == null) {
                        added.add(contract);
                        // Known by name before the request, so events that come first are held.
                        contractsByName.put(contract.getDisplayName(), contract);
                        pending.tag(contract);
                        continue;
                    }
                    book.setLimit(level);
                    if (book.getCount() != book.getLimit()) {
                        resetLevel(book, mode);
                    }
                    table.put(contract, book);
                }
                if (added.size() > 0) {
                    HashMap created = requestBooks("added", added.getView(), level, mode);
                    for (Iterator i = created.values().iterator(); i.hasNext(); ) {
                        DomV2Book book = (DomV2Book) i.next();
                        book.setLimit(level);
                        book.setSize(level);
                        books.put(book.getContract(), book);
                        table.put(book.getContract(), book);
                    }
                    for (int i = 0; i < added.size(); i++) {
                        Contract contract = (Contract) added.get(i);
                        DomV2Book book = (DomV2Book) books.get(contract);
                        replayPending(contract, book);
                        pending.untag(contract);
                        // Events held between the replay and the untag.
                        replayPending(contract, book);
                    }
                }
                added.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MDP - register dom");
        }
        return table;
    }

    @Override
    public DomBook getBook(Contract contract, int level, DomQuoteMode mode) {
        ObjectList list = new ObjectList(1);
        list.add(contract);
        HashMap table = getAskTable(list.getView(), level, mode);
        list.release();
        return (DomBook) table.get(contract);
    }

    /**
     * Returns copies of the registered books at that level and snapshots of the others; nothing
     * is registered.
     */
    @Override
    public HashMap getAskTable(ObjectListView contracts, int level, DomQuoteMode mode) {
        HashMap table = new HashMap(contracts.size());
        Hashtable books = booksFor(mode);
        try {
            synchronized (lock) {
                ObjectList missing = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    if (contract == null || contract.isPerpetual()) {
                        continue;
                    }
                    DomV2Book book = (DomV2Book) books.get(contract);
                    if (book != null && book.getCount() == level) {
                        table.put(contract, new DomV2Book(book));
                    } else {
                        missing.add(contract);
                    }
                }
                if (missing.size() > 0) {
                    HashMap snapshots = requestBooks("snapshot", missing.getView(), level, mode);
                    for (Iterator i = snapshots.values().iterator(); i.hasNext(); ) {
                        DomV2Book book = (DomV2Book) i.next();
                        book.setSize(level);
                        table.put(book.getContract(), book);
                    }
                }
                missing.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MDP - snapshot dom");
        }
        return table;
    }

    @Override
    public void subscribe(Contract contract, int level, DomQuoteMode mode) {
        ObjectList list = new ObjectList(1);
        list.add(contract);
        unsubscribe(list.getView(), level, mode);
        list.release();
    }

    /**
     * Takes the level off each book; a book left with no level is removed at the server and
     * released.
     */
    @Override
    public void unsubscribe(ObjectListView contracts, int level, DomQuoteMode mode) {
        Hashtable books = booksFor(mode);
        try {
            synchronized (lock) {
                ObjectList removed = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    DomV2Book book = (contract == null) ? null : (DomV2Book) books.get(contract);
                    if (book == null) {
                        continue;
                    }
                    book.setOffset(level);
                    if (book.getOffset() == 0) {
                        removed.add(contract);
                        books.remove(contract);
                        book.release();
                    } else if (book.getCount() != book.getLimit()) {
                        resetLevel(book, mode);
                    }
                }
                if (removed.size() > 0) {
                    removeBooks(removed.getView(), level, mode);
                }
                removed.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MDP - unregister dom");
        }
    }

    // Helpers

    private Hashtable booksFor(DomQuoteMode mode) {
        return (mode == DomQuoteMode.IMPLIED) ? impliedBooks : outrightBooks;
    }

    private static void apply(DomV2Book book, XmlNode node) {
        String init = node.getAttribute("INIT");
        if (init != null && init.equals("T")) {
            book.load(node);
        } else {
            book.update(node);
        }
    }

    private void replayPending(Contract contract, DomV2Book book) {
        ObjectList events = pending.takePending(contract);
        if (events == null) {
            return;
        }
        if (book != null) {
            for (int i = 0; i < events.size(); i++) {
                apply(book, (XmlNode) events.get(i));
            }
        }
        events.release();
    }

    /**
     * Requests the book again at its highest registered level.
     */
    private void resetLevel(DomV2Book book, DomQuoteMode mode) {
        int target = book.getLimit();
        ObjectList list = new ObjectList(1);
        list.add(book.getContract());
        HashMap latest = requestBooks("added", list.getView(), target, mode);
        list.release();
        DomV2Book fresh = (DomV2Book) latest.get(book.getContract());
        if (fresh != null) {
            book.copyFrom(fresh);
            fresh.release();
        }
        book.setSize(target);
        book.notifyListeners();
    }

    /**
     * Contracts of the books grouped by the books' current level.
     */
    private static HashMap groupByLevel(Hashtable books) {
        HashMap groups = new HashMap();
        for (Iterator i = books.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            Integer level = ((DomV2Book) entry.getValue()).getCount();
            ObjectList list = (ObjectList) groups.get(level);
            if (list == null) {
                list = new ObjectList(1);
                groups.put(level, list);
            }
            list.add(entry.getKey());
        }
        return groups;
    }

    private void removeGroups(Hashtable books, DomQuoteMode mode) {
        HashMap groups = groupByLevel(books);
        for (Iterator i = groups.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            ObjectList list = (ObjectList) entry.getValue();
            removeBooks(list.getView(), (Integer) entry.getKey(), mode);
            list.release();
        }
    }

    private void reloadGroups(Hashtable books, DomQuoteMode mode) {
        HashMap groups = groupByLevel(books);
        for (Iterator i = groups.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            ObjectList list = (ObjectList) entry.getValue();
            HashMap latest = requestBooks("added", list.getView(), (Integer) entry.getKey(), mode);
            for (Iterator j = latest.values().iterator(); j.hasNext(); ) {
                DomV2Book fresh = (DomV2Book) j.next();
                DomV2Book book = (DomV2Book) books.get(fresh.getContract());
                if (book != null) {
                    book.copyFrom(fresh);
                    book.notifyListeners();
                }
                fresh.release();
            }
            list.release();
        }
    }

    private static void clearBooks(Hashtable books) {
        for (Iterator i = books.values().iterator(); i.hasNext(); ) {
            DomV2Book book = (DomV2Book) i.next();
            book.truncate(0);
            book.notifyListeners();
        }
    }

    private static void releaseBooks(Hashtable books) {
        for (Iterator i = books.values().iterator(); i.hasNext(); ) {
            ((DomV2Book) i.next()).release();
        }
        books.clear();
    }

    private ConnectableQuoteSource getSession() {
        return ServiceLocator.getInstance().getMarketAPI().getTable().getEntry(providerName);
    }

    /**
     * Sends an "added" or "snapshot" request and builds a book from each QO/QI of the reply.
     */
    private HashMap requestBooks(String code, ObjectListView contracts, int level, DomQuoteMode mode) {
        HashMap table = new HashMap(contracts.size());
        ConnectableQuoteSource session = getSession();
        if (session == null) {
            return table;
        }
        try {
            XmlNode request = new XmlNode(code);
            for (int i = 0; i < contracts.size(); i++) {
                request.addChild(bookNode((Contract) contracts.get(i), level, mode));
            }
            XmlNode reply = session.requestQuote(session.getName(), session.parseQuote(request));
            if (reply != null && session.isQuoteValid(reply)) {
                Vector children = reply.getChildren();
                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        DomV2Book book = createBook(mode, (XmlNode) children.elementAt(i));
                        if (book != null) {
                            table.put(book.getContract(), book);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MDP - request dom books");
        }
        return table;
    }

    private void removeBooks(ObjectListView contracts, int level, DomQuoteMode mode) {
        ConnectableQuoteSource session = getSession();
        if (session == null || contracts.size() == 0) {
            return;
        }
        try {
            XmlNode request = new XmlNode("removed");
            for (int i = 0; i < contracts.size(); i++) {
                request.addChild(bookNode((Contract) contracts.get(i), level, mode));
            }
            session.requestQuote(session.getName(), session.parseQuote(request));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MDP - remove dom books");
        }
    }

    private static XmlNode bookNode(Contract contract, int level, DomQuoteMode mode) {
        XmlNode node = new XmlNode((mode == DomQuoteMode.IMPLIED) ? "QI" : "QO");
        node.setAttribute("I", contract.getDisplayName());
        if (level > 0) {
            node.setAttribute("level", String.valueOf(level));
        }
        return node;
    }

    private DomV2Book createBook(DomQuoteMode mode, XmlNode quote) {
        String code = quote.getCode();
        if (!code.equals("QO") && !code.equals("QI")) {
            return null;
        }
        String name = quote.getAttribute("I");
        Contract contract = (name == null) ? null : ContractFactory.getInstance().findContractByName(name);
        if (contract == null) {
            return null;
        }
        contractsByName.put(name, contract);
        DomV2Book book = new DomV2Book(mode, contract, source);
        book.load(quote);
        return book;
    }
}
