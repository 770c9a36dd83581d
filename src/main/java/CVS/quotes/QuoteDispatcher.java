/*
 * Drives simulated quote updates. Each dispatch pass takes the next round-robin index and a batch
 * of symbols. It pushes both to the quote list and cursor node of the tracked source for the
 * current connection instrument, or of every tracked source when there is none. release stops the
 * dispatch thread, releases the batcher and counter, then drops the listener map and symbol source
 * so later passes return at once.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.StockInstrument;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

class QuoteDispatcher extends LifecycleObject
{
  private Hashtable listeners;
  private ConnectionHolder symbolSource;
  private DispatchThread2 thread;
  private SymbolBatcher batcher;
  private RoundRobinCounter2 counter;

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    thread.markFinished();
    batcher.release();
    counter.release();

    listeners = null;
    symbolSource = null;
    super.release();
  }

  /* package */ final void dispatch()
  {
    // Any throwable is swallowed so the dispatch thread keeps looping.
    try
    {
      // Fields are copied to locals so the null check and the later use see the same references
      // even if release nulls the fields meanwhile.
      Hashtable lst = listeners;
      ConnectionHolder ds = symbolSource;
      if (lst == null || ds == null)
        return;

      // The counter advances and the batch is drained even when no tracked source matches.
      int rrIndex = counter.nextIndex();

      //select and prepare data for update
      String[] symbols = batcher.drainKeys();

      StockInstrument curContract = ds.getConnection();
      if (curContract != null)
      {
        TrackedDataSource tds = (TrackedDataSource)lst.get(curContract);
        if (tds != null)
        {
          if (tds.getQuoteList() != null)
            tds.getQuoteList().simulateUpdate(symbols, rrIndex);

          if (tds.getCursorNode() != null)
            tds.getCursorNode().simulateUpdate(symbols, rrIndex);
        }
      }
      else
      {
        //dispatch data to all listeners
        Collection tdss = lst.values();
        for (Iterator i = tdss.iterator(); i.hasNext(); )
        {
          TrackedDataSource tds = (TrackedDataSource)i.next();
          if (tds.getQuoteList() != null)
            tds.getQuoteList().simulateUpdate(symbols, rrIndex);

          if (tds.getCursorNode() != null)
            tds.getCursorNode().simulateUpdate(symbols, rrIndex);
        }
      }
    }
    catch (Throwable ex)
    {
    }
  }
}
