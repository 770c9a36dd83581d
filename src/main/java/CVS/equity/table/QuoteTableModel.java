/*
 * Serves table cells from a list of quote adapter rows and manages the live quote subscription for
 * those rows. Public calls such as subscribe, unsubscribe, onSideChanged, setRows and release
 * update the subscribed flag on the caller's thread. They then queue the real work as tasks on the
 * shared "EQT - Quotes" runner, where loadQuotes, unsubscribeRows, releaseRows and dispose talk to
 * the quote handler. The rows list and the bid/ask level are shared between callers and those
 * tasks. Dispose runs after release and clears rows, columns and listener.
 */
package CVS.equity.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.derivatives2.StrikeQuote;
import CVS.equity.derivatives.table.DataTableModel;
import CVS.quote.display.AbstractQuoteAdapter;
import CVS.q.j.monitor.columns.ColumnSet;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.NamedRunner;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.table.TableColumn;

public class QuoteTableModel extends LifecycleObject {
   /**
    * Content pane given at construction; dispose only clears it.
    */
   AbstractContentPane table;
   /**
    * Subscribe sets it and unsubscribe, setRows and dispose clear it, each on its own thread, so a
    * second call sees the new state before any queued task runs.
    */
   private AtomicBoolean subscribed;
   /**
    * Bid/ask level of the current subscription. It is volatile because runner tasks write it while
    * callers read it, and unsubscribeRows resets it to null.
    */
   volatile BidAskMode bidAsk;
   private ColumnSet columns;
   private DataTableModel tableListener;
   /**
    * One adapter per table row; null before setRows and after dispose.
    */
   ObjectList rows;

   public QuoteTableModel(AbstractContentPane table, ColumnSet columns, DataTableModel tableListener) {
      this.table = table;
      this.columns = columns;
      this.tableListener = tableListener;
      initSubscribed();
   }

   @Override
   public void release() {
      // Returns early once released, so a second release does not queue a second cleanup task.
      if(isReleased2()) return;
      super.release();
      // Teardown is queued behind any subscribe or unsubscribe tasks already on the same runner.
      getRunner().enqueue(new ClearRowsTask(this));
   }

   /**
    * Runs on the runner through ClearRowsTask. It cancels the subscription if still flagged,
    * releases every row adapter and then the list, and drops its references; failures are reported
    * rather than thrown.
    */
   final void dispose() {
      try {
         // Unregisters before releasing, since unsubscribeRows builds its request from the rows'
         // quotes.
         if(rows != null && subscribed.get()) {
            subscribed.set(false);
            unsubscribeRows(rows, bidAsk);
         }
         if(rows != null) {
            for(AbstractQuoteAdapter row : (Iterable<AbstractQuoteAdapter>) rows) {
               row.release();
            }

            rows.release();
            rows = null;
         }

         columns = null;
         tableListener = null;
         table = null;
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass());
      }

   }

   private void initSubscribed() {
      subscribed = new AtomicBoolean();
   }

   public boolean isSubscribed() {
      return subscribed.get();
   }

   public int getRowCount() {
      return rows == null?0:rows.size();
   }

   /**
    * Gives null when there are no rows, after release, or when the row or column lookup gives
    * null. Otherwise it asks the row for the field named by the column identifier's string.
    */
   public Object getValueAt(int rowIndex, int columnIndex) {
      if(rows != null && !isReleased2()) {
         AbstractQuoteAdapter item = (AbstractQuoteAdapter)rows.get(rowIndex);
         if(item == null) {
            return null;
         } else {
            TableColumn column = columns.getColumn(columnIndex);
            if(column == null) {
               return null;
            } else {
               Object value = item.fieldValue(column.getIdentifier().toString());
               return value;
            }
         }
      } else {
         return null;
      }
   }

   public AbstractQuoteAdapter getRow(int rowIndex) {
      // Reads the field once, so the null check and the get use the same list even if dispose
      // clears the field in between.
      ObjectList l = rows;
      return l != null && !isReleased2()?(AbstractQuoteAdapter)l.get(rowIndex):null;
   }

   /**
    * If subscribed, the old rows and level go to a queued task that unregisters and releases them,
    * and the flag is cleared. Otherwise the old rows are released at once. Either way the new list
    * is stored afterwards, unsubscribed.
    */
   public void setRows(ObjectList rows) {
      if(subscribed.get()) {
         this.requestQuotes(this.rows, this.bidAsk);
         subscribed.set(false);
      } else {
         releaseRows(this.rows);
      }

      this.storeRows(rows);
   }

   private void storeRows(ObjectList data) {
      // A null list becomes an empty one, so rows is non-null afterwards and getRowCount gives 0.
      if(data == null) {
         data = new ObjectList(0);
      }

      this.rows = data;

      // Each adapter gets the listener and its own index, e.g. the third row gets slot 2.
      for(int i = 0; i < data.size(); ++i) {
         AbstractQuoteAdapter adapter = (AbstractQuoteAdapter)data.get(i);
         adapter.setSink(this.tableListener);
         adapter.setSlot(i);
      }

      this.tableListener.fireTableDataChanged();
   }

   /**
    * Gives null only when there are no rows; rowIndex is not checked here.
    */
   protected StrikeQuote getSecurity(int rowIndex) {
      if(rows == null) {
         return null;
      } else {
         AbstractQuoteAdapter adapter = (AbstractQuoteAdapter)rows.get(rowIndex);
         return adapter.getQuote();
      }
   }

   protected QuoteModel getQuote(int rowIndex) {
      if(rows == null) {
         return null;
      } else {
         AbstractQuoteAdapter adapter = (AbstractQuoteAdapter)rows.get(rowIndex);
         return adapter.getRecord();
      }
   }

   private NamedRunner getRunner() {
      return ContextRegistry.getOrCreateInstance().getContext("EQT - Quotes");
   }

   /**
    * Roles other than BACK or FORE, or the level already in use, change nothing. For example, FORE
    * while subscribed on NO_BID_ASK moves to TOP_BID_ASK.
    */
   public void onSideChanged(ColorRole side) {
      BidAskMode mode = this.toBidAsk(side);
      if(mode == null) {
         return;
      }

      if(mode.equals(this.bidAsk)) {
         return;
      }

      this.resubscribe(this.bidAsk, mode);
   }

   private void resubscribe(BidAskMode from, BidAskMode to) {
      // When not subscribed the stored level is left as it was.
      if(!subscribed.get()) return;
      // Stored before queuing, so callers see the new level at once.
      this.bidAsk = to;
      ResubscribeTask r = new ResubscribeTask(this, from, to);
      getRunner().enqueue(r);
   }

   public void subscribe() {
      // The flag is set before the task is queued, so repeated calls queue one SubscribeTask until
      // an unsubscribe.
      if(subscribed.get()) {
         return;
      }
      subscribed.set(true);
      getRunner().enqueue(new SubscribeTask(this));
   }

   /**
    * Fetches quotes for every row's quote at the given level and attaches each one to the row
    * whose quote equals its underlying, then refreshes the table. Errors are reported, not thrown.
    */
   void loadQuotes(ObjectList rows, BidAskMode bidAsk) {
      try {
         this.bidAsk = bidAsk;
         ServiceLocator sl = ServiceLocator.getInstance();
         ObjectListView quotes = sl.getQuoteHandler().fetchQuotes(this.buildRequest(rows), bidAsk);

         for(int i = 0; i < quotes.size(); ++i) {
            QuoteModel quote = (QuoteModel)quotes.get(i);
            Contract underlying = quote.getUnderlying();
            AbstractQuoteAdapter row = this.findRow(rows, underlying);
            row.attachTo(quote);
         }

         if(this.tableListener != null) {
            this.tableListener.fireTableDataChanged();
         }
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass());
      }

   }

   public void unsubscribe() {
      if(!subscribed.get()) {
         return;
      }
      // With no rows there is nothing to unregister, and the flag stays set.
      if(rows == null) {
         return;
      }
      subscribed.set(false);
      getRunner().enqueue(new UnsubscribeTask(this));
   }

   /**
    * The task keeps this exact list, so storeRows replacing this.rows afterwards does not change
    * what gets unregistered.
    */
   private void requestQuotes(ObjectList rows, BidAskMode bidAsk) {
      if(rows == null) {
         return;
      }
      getRunner().enqueue(new RequestQuotesTask(this, rows, bidAsk));
   }

   final void releaseRows(ObjectList rows) {
      if(rows == null) {
         return;
      }
      ((ObjectList<AbstractQuoteAdapter>) rows).forEach(AbstractQuoteAdapter::release);
      rows.release();
   }

   /**
    * Clears the stored level first. When both rows and a level are present, it unregisters the
    * rows' quotes at that level, detaches each adapter and refreshes the table.
    */
   final void unsubscribeRows(ObjectList rows, BidAskMode bidAsk) {
      this.bidAsk = null;
      if(rows != null && bidAsk != null) {
         ObjectListView request = this.buildRequest(rows);
         ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(request, bidAsk);
         ((ObjectList<AbstractQuoteAdapter>) rows).forEach(AbstractQuoteAdapter::detach);
         if(tableListener != null) {
            this.tableListener.fireTableDataChanged();
         }
      }
   }

   /**
    * Collects each row's quote in row order; null rows give a null request.
    */
   private ObjectListView buildRequest(ObjectList rows) {
      if(rows == null) {
         return null;
      } else {
         ObjectList request = new ObjectList(rows.size());

         for(AbstractQuoteAdapter row : (Iterable<AbstractQuoteAdapter>) rows) {
            request.add(row.getQuote());
         }
         return request.getView();
      }
   }

   /**
    * Linear scan that gives null for a null underlying or when no row's quote equals it.
    */
   private AbstractQuoteAdapter findRow(ObjectList rows, Contract underlying) {
      if(underlying == null) {
         return null;
      } else {
         for(AbstractQuoteAdapter optionRow : (Iterable<AbstractQuoteAdapter>) rows) {
            StrikeQuote contract = optionRow.getQuote();
            if(underlying.equals(contract)) {
               return optionRow;
            }
         }
         return null;
      }
   }

   // Maps the color role to the bid/ask level to request; other roles give null.
   final BidAskMode toBidAsk(ColorRole side) {
      if(side == ColorRole.BACK) {
         return BidAskMode.NO_BID_ASK;
      } else {
         return side == ColorRole.FORE?BidAskMode.TOP_BID_ASK:null;
      }
   }
}
