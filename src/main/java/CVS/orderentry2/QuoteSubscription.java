/*
 * Batches quote subscription changes for an OrderEntryServer and applies them when the scheduled
 * task runs execute. Callers record contracts with addPending and removePending; execute nets the
 * counts, fetches quotes for net additions, registers them in the owner's quotesById and attaches
 * the owner's quote listener, then unregisters net removals and detaches that listener. The
 * pending maps are shared with callers and guarded by this object's lock.
 */
package CVS.orderentry2;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ScheduledTask;

import java.util.Set;

class QuoteSubscription extends ScheduledTask
{
  /**
   * Per-contract count of add requests since the last execute; pendingRemoves holds the same for
   * removals.
   */
  private NullSafeHashtable pendingAdds = new NullSafeHashtable();
  private NullSafeHashtable pendingRemoves = new NullSafeHashtable();
  final OrderEntryServer owner;

  /**
   * Constructor. Establishes a bond with its owning server.
   *
   * @param owner
   *        The owning server.
   */

  public QuoteSubscription(
    final OrderEntryServer owner)
  {
    if (owner == null)
      throw new NullPointerException();

    this.owner = owner;
  }

  /**
   * Counts accumulate, so an add and a remove in the same interval can cancel each other out in
   * execute.
   */
  public synchronized void addPending(
    final ObjectListView toAdd)
  {
    if (toAdd.size() == 0)
      return;

    for (final Contract contract : (Iterable<Contract>) toAdd)
    {
      Integer count = (Integer)pendingAdds.get(contract);

      if (count == null)
      {
        count = 0;
      }

      count = count + 1;

      pendingAdds.put(contract, count);
    }
  }

  public synchronized void removePending(
    final ObjectListView toRemove)
  {
    if (toRemove.size() == 0)
      return;

    for (final Contract contract : (Iterable<Contract>) toRemove)
    {
      Integer count = (Integer)pendingRemoves.get(contract);

      if (count == null)
      {
        count = 0;
      }

      count = count + 1;

      pendingRemoves.put(contract, count);
    }
  }

  public void execute()
  {
    ObjectList toAdd = null;
    ObjectList toRemove = null;

    synchronized (this)
    {
      if (!pendingAdds.isEmpty() || !pendingRemoves.isEmpty())
      {
        for (final Contract contract : (Set<Contract>) pendingAdds.keySet())
        {
          Integer adds = (Integer)pendingAdds.get(contract);
          Integer removes = (Integer)pendingRemoves.get(contract);

          if (removes == null)
            removes = 0;

          // Netting per contract: adds 2 and removes 1 subscribes, the reverse unsubscribes, and
          // equal counts leave the contract out of both lists.
          if (adds > removes)
          {
            if (toAdd == null)
              toAdd = new ObjectList();

            toAdd.add(contract);
          }
        }

        // This second pass catches contracts that were only removed, which the first loop never
        // visits.
        for (final Contract contract : (Set<Contract>) pendingRemoves.keySet())
        {
          Integer removes = (Integer) pendingRemoves.get(contract);
          Integer adds = (Integer) pendingAdds.get(contract);

          if (adds == null)
            adds = 0;

          if (removes > adds)
          {
            if (toRemove == null)
              toRemove = new ObjectList();

            toRemove.add (contract);
          }
        }

        // Both maps are cleared inside the lock so requests arriving during the quote handler
        // calls below count toward the next run.
        pendingAdds.clear();
        pendingRemoves.clear();
      }
    }

    // Quote handler calls run outside the lock so addPending and removePending callers are not
    // held up by them.
    if (toAdd != null)
    {
      // Fetch new quotes that need to be added.

      final ObjectListView qmlist =
        ServiceLocator.getInstance().getQuoteHandler().fetchQuotes(toAdd.getView(), BidAskMode.NO_BID_ASK);

      toAdd.release();

      // Register the quote model with the collections and subscribe to
      // provider events

      for (int i = 0; i < qmlist.size(); i++)
      {
        final QuoteModel qm = (QuoteModel) qmlist.get(i);

        owner.quotesById.put(qm.getUnderlying (), qm);

        if (qm != null)
        {
          qm.addListener(owner.quoteListener);
          // Each newly attached quote triggers an immediate update to the listeners with the
          // single-field list holding "ls".
          owner.notifyQuoteUpdated(qm, OrderEntryServer.lsFields);
        }
      }
    }

    if (toRemove != null)
    {
      // Release quotes that need to be removed from the
      // quote engine.

      ServiceLocator.getInstance ().getQuoteHandler().unregisterQuotes (toRemove.getView(), BidAskMode.NO_BID_ASK);

      toRemove.release();

      // Un-register the quotes from any event listener and
      // the quote collection.

      for (int i = 0; i < toRemove.size (); i++)
      {
        // Removing from quotesById returns the model so the owner's listener can be detached from
        // it.
        final QuoteModel qm =
          (QuoteModel) owner.quotesById.remove (toRemove.get(i));

        if (qm != null)
          qm.removeListener(owner.quoteListener);
      }
    }
  }
}
