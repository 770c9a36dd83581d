/*
 * Subscribes DDE book topics to COMBINED depth-of-market books. register resolves each name to a
 * contract, registers it with the DOM handler using 10 and COMBINED, adds the shared listener and
 * stores the book by name. unregister removes the books and their listener, then queues their
 * contracts back to the handler. markChanged collects changed names, and drainChanged hands them
 * out and clears them. The books map and the changedNames set are each guarded by their own
 * monitor.
 */
package CVS.dde;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BookMode;
import CVS.quotes.DomApi;
import CVS.quotes.DomBook;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked","rawtypes"})
class BookDdeSubscriber extends DdeSubscriberBase
{
    // Maps topic name to its DomBook. register and unregister write it only while holding its
    // monitor.
    private HashMap books = new HashMap();
    private HashSet changedNames = new HashSet();
    // Built with this subscriber as owner. The same instance is added to every registered book and
    // removed from each on unregister.
    private OffsetContingency listener = new OffsetContingency(this);

    public BookDdeSubscriber()
    {
    }

    @Override
    public void release()
    {
        // A repeated release returns here, so the clearing runs only once.
        if (isReleased2())
            return;
        changedNames.clear();
        books.clear();
        listener = null;
        super.release();
    }

    @Override
    protected void register(ObjectListView names)
    {
        final BookMode bookMode = BookMode.COMBINED;
        ConsoleLogger.print("[.]DDE:@" + bookMode + " registering books:");
        // Logs the names as one comma-separated line, e.g. A, B, C, before the flush.
        for (int i = 0; i < names.size(); i++)
        {
            if (i > 0)
                ConsoleLogger.print(", ");
            ConsoleLogger.print(names.get(i));
        }
        ConsoleLogger.flushLog();

        DomApi api = ServiceLocator.getInstance().getDomHandler();
        ContractFactory cf = ContractFactory.getInstance();
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String) names.get(i);
            // Names with no known contract are skipped and never enter books.
            Contract symbol = cf.findContract(name);
            if (symbol == null)
                continue;

            DomBook book = api.registerContract(symbol, 10, bookMode);
            // A null book from the handler also leaves the name out of books.
            if (book != null)
            {
                book.addListener(this.listener);
                synchronized (books)
                {
                    books.put(name, book);
                }
            }
        }
        // Attachment is a second pass under the changedNames lock, so a concurrent drainChanged
        // waits until the new books are attached. Names skipped above are not found in books and
        // are not attached.
        synchronized (changedNames)
        {
            for (int i = 0; i < names.size(); i++)
            {
                String name = (String) names.get(i);
                DomBook book = (DomBook) books.get(name);
                if (book != null)
                    this.listener.attach(book);
            }
        }
    }

    @Override
    protected void unregister(ObjectListView names)
    {
        final BookMode bookMode = BookMode.COMBINED;
        ConsoleLogger.print("[.]DDE:@" + bookMode + " unregistering books:");
        for (int i = 0; i < names.size(); i++)
        {
            if (i > 0)
                ConsoleLogger.print(", ");
            ConsoleLogger.print(names.get(i));
        }
        ConsoleLogger.flushLog();

        // Contracts are gathered under the books lock and queued only after it is released, so the
        // DOM handler is never called while books is held.
        ObjectList unregister = new ObjectList(names.size());
        synchronized (books)
        {
            for (int i = 0; i < names.size(); i++)
            {
                String name = (String) names.get(i);
                DomBook book = (DomBook) books.remove(name);
                if (book != null)
                {
                    book.removeListener(this.listener);
                    unregister.add(book.getContract());
                }
            }
        }
        DomApi api = ServiceLocator.getInstance().getDomHandler();
        for (int i = 0; i < unregister.size(); i++)
            api.queueContract((Contract)unregister.get(i), 10, bookMode);
        unregister.release();
    }

    void markChanged(String quoteName)
    {
        synchronized (this.changedNames)
        {
            this.changedNames.add(quoteName);
        }
    }

    // Copies and empties the pending set in one locked step, so a name marked during the call is
    // reported either in this drain or the next.
    public void drainChanged(HashSet names)
    {
        synchronized (this.changedNames)
        {
            names.addAll(this.changedNames);
            this.changedNames.clear();
        }
    }
}
