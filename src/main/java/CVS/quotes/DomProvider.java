/*
 * Hands out one DomBook per contract, registering unknown contracts with the ServerAPI DOM handler
 * in COMBINED mode and caching the results. getBook and getBooks first read the books table
 * without the provider's monitor. Under the monitor they then sort each contract into found,
 * already pending (polled every 10 ms until it leaves the pending set), or to register (marked
 * pending, sent to the server outside the lock, stored, then unmarked). A scheduled task calls
 * cleanup(true) to drop and unregister idle books, and release calls cleanup(false) to do so for
 * all of them.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

// This class is a kind of map, tailored to manage DomBook references. Each
// book is kept in a BookHolder that records its last access. The contracts
// whose registration is in progress are kept in an internal HashSet, so that
// concurrent requests for the same book wait for it. An ActivationContingency
// is scheduled after 1min, and then every minute.
//
public class DomProvider extends LifecycleObject
  {

    /**
     * Timer task created in the constructor; release cancels it.
     */
    private ActivationContingency refresher;
    /**
     * Maps each contract to the BookHolder of the book the server returned for it.
     */
    private Hashtable books;
    /**
     * Contracts whose server registration is under way. The registering paths remove their
     * contracts after the server call, whether or not it succeeded.
     */
    private HashSet pending;
    private String name;

    public DomProvider(String name)
      {
        this.name = name;
        books = new Hashtable();
        pending = new HashSet(1);
        // One minute, used both as the first delay and as the repeat period.
        long t = 60000L;
        refresher = new ActivationContingency(this);
        TimerRegistry.getInstance().getDefaultGroup().schedule(refresher, t, t);
      }

    @Override
    public void release()
      {
        if (isReleased2())
          return;

        // Stops the periodic cleanup before the full cleanup below unregisters every book.
        refresher.cancel();

        cleanup(false);

        pending.clear();
        books.clear();
        super.release();
      }

    // returns the DomBook references for the supplied list of contracts, keyed
    // by contract; null if the provider is released or the list is null.
    //
    public HashMap getBooks(ObjectListView list)
      {
        if (isReleased2() || list==null)
          return null;

        // The map can come back with fewer entries than the list when a registration fails or an
        // error is reported.
        HashMap map = new HashMap(list.size());
        try
          {
            ObjectList wait = null, register = null;
            Contract c;
            BookHolder bh;
            DomBook b;

            // first do a non-blocking check: perhaps all the books are
            // already loaded
            //
            for (int i=0; i<list.size(); i++)
              {
                c = (Contract) list.get(i);
                bh = (BookHolder) books.get(c);
                // Stops at the first contract without a holder. No provider monitor is taken in
                // this pass; each Hashtable call locks on its own.
                if (bh == null)
                  break;
                b = bh.touchBook();
                if (b == null)
                  break;
                map.put(c, b);
              }
            // Any miss discards the partial result and redoes the whole list under the monitor.
            if (map.size() != list.size())
              {
                map.clear();

                // gather the dombooks from the provider's internal map. At the
                // same time, determine the set of contracts with pending reqs.
                //
                synchronized (this)
                  {
                    for (int i=0; i<list.size(); i++)
                      {
                        c = (Contract) list.get(i);
                        bh = (BookHolder) books.get(c);
                        // Each contract goes to one of three places. It goes to the map when
                        // cached, or to wait when another caller is registering it. Otherwise it
                        // goes to register, and is marked pending at once so later callers wait
                        // instead of sending a second request.
                        if (bh != null)
                          map.put(c, bh.touchBook());
                        else if (pending.contains(c))
                          {
                            if (wait == null)
                              wait = new ObjectList(2);
                            wait.add(c);
                          }
                        else
                          {
                            // Sized for the contracts not yet checked, the most that can be added
                            // from index i on.
                            if (register == null)
                              register = new ObjectList(list.size() - i);
                            register.add(c);
                            pending.add(c);
                          }
                      }
                  }

                // deal with contracts that are already pending
                //
                if (wait != null)
                  {
                    try
                      {
                        do
                          {
                            // Polls every 10 ms; a release during the wait makes the whole call
                            // return null.
                            Thread.sleep(10L);
                            if (isReleased2())
                              return null;
                            synchronized (this)
                              {
                                // Walks backwards so removeRange(i, 1) does not shift entries not
                                // yet visited.
                                for (int i=wait.size() - 1; i>=0; i--)
                                  {
                                    c = (Contract) wait.get(i);
                                    // A contract that leaves pending without a holder, for example
                                    // after a failed registration, is dropped from wait and left
                                    // out of the result.
                                    if (!pending.contains(c))
                                      {
                                        bh = (BookHolder) books.get(c);
                                        if (bh != null)
                                          map.put(c, bh.touchBook());
                                        wait.removeRange(i, 1);
                                      }
                                  }
                              }
                          }
                        while (wait.size() > 0);
                      }
                    catch (Throwable e)
                      {
                        ErrorReporter.report(e, getClass(),
                            "DoM provider [" + name + "] - wait for books to register: " + wait);
                      }
                  }
                if (register != null)
                  {
                    // register the contracts with the ServerAPI
                    //
                    StringBuilder w = StringBuilderPool.borrow();
                    // Builds one console line listing every contract being registered,
                    // comma-separated; the pooled builder is returned after printing.
                    w.append("[.]");
                    w.append(name);
                    w.append(": ");
                    w.append("registering contracts: ");
                    for (int i=0; i<register.size(); i++)
                      {
                        c = (Contract) register.get(i);
                        if (i>0)
                          w.append(", ");
                        w.append(c);
                      }

                    ConsoleLogger.println(w.toString());
                    StringBuilderPool.recycle(w);

                    synchronized (this)
                      {
                        for (int i=0; i<register.size(); i++)
                          {
                            c = (Contract) register.get(i);
                            pending.add(c);
                          }
                      }

                    HashMap r = null;
                    try
                      {
                        // The server call runs outside the monitor so other lookups are not
                        // blocked meanwhile; a failure leaves r null.
                        r = ServerAPI.getInstance().getDomHandler().registerContracts(register.getView(), -1,
                          BookMode.COMBINED);
                      }
                    catch (Throwable e)
                      {
                        ErrorReporter.report(e, getClass(),
                            "DoM provider [" + name + "] - register contracts: " + register);
                      }
                    synchronized (this)
                      {
                        if (r != null)
                          {
                            try
                              {
                                // Stores a holder for each returned book and adds the book to the
                                // result; contracts missing from r get nothing.
                                for (Iterator it=r.entrySet().iterator();
                                  it.hasNext();)
                                  {
                                    Map.Entry e = (Map.Entry) it.next();
                                    c = (Contract) e.getKey();
                                    b = (DomBook) e.getValue();
                                    bh = new BookHolder(this, b);
                                    books.put(c, bh);
                                    map.put(c, b);
                                  }
                              }
                            catch (Throwable e)
                              {
                                ErrorReporter.report(e, getClass(),
                                    "DoM provider [" + name + "] - add the unregistered books to the holders set");
                              }
                          }

                        // Pending is cleared for all registered contracts, including failed ones,
                        // so waiters in either method stop polling.
                        for (int i=0; i<register.size(); i++)
                          {
                            c = (Contract) register.get(i);
                            pending.remove(c);
                          }
                      }
                  }
              }
          }
        catch (Throwable e)
          {
            ErrorReporter.report(e, getClass(),
                "DoM provider [" + name + "] - get books for: " + list);
          }

        return map;
      }

    /**
     * Returns null when released, when c is null, when registration fails, or when another
     * caller's registration of c produced no book.
     */
    public DomBook getBook(Contract c)
      {
        if (isReleased2() || c==null)
          return null;

        DomBook b = null;
        boolean pending1=false;
        try
          {
            // same optimization as for getBooks(): check first without
            // locks.
            //
            BookHolder bh = (BookHolder) books.get(c);
            // Fast path without the provider's monitor.
            if (bh != null)
              {
                b = bh.touchBook();
                return b;
              }
            // no luck, really need to do something. Get the list of loaded books.
            // At the same time, check if there's already a pending request for
            // this book.
            //
            synchronized (this)
              {
                // Rechecks under the monitor, since another thread may have stored the holder
                // after the unlocked lookup.
                bh = (BookHolder) books.get(c);
                if (bh != null)
                  {
                    b = bh.touchBook();
                    return b;
                  }

                // Set.add returns false when c is already pending, meaning another caller is
                // registering it.
                pending1 = !pending.add(c);
              }
            if (pending1)
              {
                try
                  {
                    // Polls every 10 ms through the synchronized isPending until that registration
                    // finishes.
                    while (isPending(c))
                      Thread.sleep(10L);

                    synchronized (this)
                      {
                        bh = (BookHolder) books.get(c);
                        if (bh != null)
                          {
                            b = bh.touchBook();
                            return b;
                          }
                        // Null here means the other caller's registration produced no book.
                        return null;
                      }
                  }
                catch (Throwable e)
                  {
                    // If the wait throws, the error is reported and execution falls through to
                    // register c itself.
                    ErrorReporter.report(e, getClass(),
                        "DoM provider [" + name + "] - wait for book to register: " + c);
                  }
              }

            // Register before, else another request might be sent at the same
            // time, and we want to avoid this if we can.
            //
            StringBuilder w = StringBuilderPool.borrow();
            w.append("[.]");
            w.append(name);
            w.append(": ");
            w.append("registering contract: ");
            w.append(c);
            ConsoleLogger.println(w.toString());

            StringBuilderPool.recycle(w);

            synchronized (this)
              {
                pending.add(c);
              }

            try
              {
                // Called outside the monitor. On failure b stays null and nothing is cached.
                b = ServerAPI.getInstance().getDomHandler().registerContract(c, -1, BookMode.COMBINED);
              }
            catch (Throwable e)
              {
                ErrorReporter.report(e, getClass(), "DoM provider [" + name + "] - register contract: " + c);
              }

            synchronized (this)
              {
                if (b != null)
                  {
                    bh = new BookHolder(this, b);
                    books.put(c, bh);
                  }

                // Cleared whether or not registration succeeded, so waiting callers stop polling.
                pending.remove(c);
              }
          }
        catch (Throwable e)
          {
            ErrorReporter.report(e, getClass(), "DoM provider [" + name + "] - get book for: " + c);
          }

        return b;
      }

    /**
     * Synchronized so polling reads the set under the same monitor the lookup paths use to change
     * it.
     */
    private synchronized boolean isPending(Contract c)
      {
        return pending.contains(c);
      }

    // cleanup the map and unregister the removed books from the ServerAPI:
    // the books not accessed for an hour when checkLastAccess is set, all
    // of them otherwise
    private void cleanup(boolean checkLastAccess)
      {
        // Contracts to unregister: the list is built under the monitor and sent to the server
        // after the monitor is released.
        ObjectList unreg = null;
        try
          {
            BookHolder bh;
            synchronized (this)
              {
                if (checkLastAccess)
                  {
                    long now = System.currentTimeMillis();
                    Contract c;
                    // The cut-off is one hour (3,600,000 ms) back. A book last touched 61 minutes
                    // ago falls before it and is removed; one touched 59 minutes ago stays.
                    now -= 60L * 60L * 1000L;
                    for (Iterator it=books.entrySet().iterator();
                      it.hasNext();)
                      {
                        Map.Entry e = (Map.Entry) it.next();
                        bh = (BookHolder) e.getValue();
                        if (bh.getLastAccess() < now)
                          {
                            if (unreg == null)
                              unreg = new ObjectList();
                            unreg.add(e.getKey());
                          }
                      }
                    // Keys are collected first and removed after the loop, so the table is not
                    // changed while its entry set is being iterated.
                    if (unreg != null)
                      {
                        for (int i=0; i<unreg.size(); i++)
                          {
                            c = (Contract) unreg.get(i);
                            books.remove(c);
                          }
                      }
                  }
                else
                  {
                    unreg = new ObjectList(books.size());
                    for (Iterator it=books.entrySet().iterator();
                      it.hasNext();)
                      {
                        Map.Entry e = (Map.Entry) it.next();
                        bh = (BookHolder) e.getValue();
                        // Every holder with a book is listed, then the table is emptied in one
                        // step.
                        if (bh.touchBook() != null)
                          unreg.add(e.getKey());
                      }
                    books.clear();
                  }
              }
          }
        catch (Throwable e)
          {
            ErrorReporter.report(e, getClass(),
                "DoM provider [" + name + "] - cleanup, build the set to unregister");
          }
        // Logging and the server call happen outside the monitor, so lookups are not held up by
        // them.
        if (unreg != null)
          {
            try
              {
                StringBuilder w = StringBuilderPool.borrow();
                w.append("[.]");
                w.append(name);
                w.append(": ");
                w.append("unregistering contracts: ");
                for (int i=0; i<unreg.size(); i++)
                  {
                    Contract c = (Contract) unreg.get(i);
                    if (i > 0)
                      w.append(", ");
                    w.append(c);
                  }
                ConsoleLogger.println(w.toString());
                StringBuilderPool.recycle(w);

                // Unregisters in the same COMBINED mode used at registration.
                ServerAPI.getInstance().getDomHandler().unregisterContracts(unreg.getView(), -1,
                BookMode.COMBINED);
              }
            catch (Throwable e)
              {
                ErrorReporter.report(e, getClass(),
                    "DoM provider [" + name + "] - cleanup, unregister expired books");
              }
          }
      }
  
    /**
     * Runs every minute and unregisters the books not accessed for an hour.
     */
    private static class ActivationContingency extends CVS.util.ScheduledTask
      {
        private final DomProvider owner;

        ActivationContingency(DomProvider owner)
          {
            this.owner = owner;
          }

        @Override
        public void execute()
          {
            owner.cleanup(true);
          }
      }
}
