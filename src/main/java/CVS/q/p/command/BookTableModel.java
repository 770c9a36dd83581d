/*
 * Table model for the book that adapts BookDomData rows and columns and adds an order-chart column
 * from BookOrdersData on each side. Contract and presentation changes are queued as tasks on the
 * INS-DOM context. changeContract and changePresentation bind or unbind a DomBook fetched from a
 * shared DomCache. While bound, the model listens to the book, copies changed levels into
 * BookDomData on each state change, and fires a data-changed event through SwingUtils.invokeLater.
 * A FORE or unset presentation keeps the book bound; BACK unbinds it.
 */
package CVS.q.p.command;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.cache.DomCache;
import CVS.contract.Contract;
import CVS.instrument.support.InstrumentLabels;
import CVS.instrument.support.InstrumentRegistrationLog;
import CVS.instrument.view.ColorRole;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.StateListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

public class BookTableModel extends TableModelBase implements StateListener

{

   /**
    * Shared book cache acquired for this model's depth in the constructor and released in dispose.
    */
   private DomCache cache;

   /**
    * The book currently bound, or null when unbound; the price getters return NaN while it is
    * null.
    */
   private DomBook book;

   private Contract contract;

   /**
    * Null until first set, and null is treated like FORE when binding and disposing.
    */
   private ColorRole presentation;

   private boolean disposed;

   private BookDomData domData;

   private BookOrdersData ordersData;

   public BookTableModel(BookDomData data){
      this.domData=data;
      ordersData=new BookOrdersData();
      cache=DomCache.acquire(data.getDepth());
   }

   public void dispose(){
      if (disposed) return;
      if (presentation == null || presentation == ColorRole.FORE){
         unbindContract(contract);
      }
      contract=null;
      if (cache != null){
         DomCache.release(cache);
         cache=null;
      }
      // The data objects are released after the book has been unbound from this model.
      domData.release();
      ordersData.release();
      disposed=true;
   }

   public void setContract(Contract c){
      if (disposed) return;
      // Old levels are cleared at once, while binding the new book runs later on the INS-DOM
      // context.
      domData.clear();
      ContextRegistry.getOrCreateInstance().getContext("INS-DOM").submit(new ChangeContractTask(this,c));
      ordersData.setContract(c);
   }

   final void changeContract(Contract c){
      if (disposed) return;
      // The same contract again only refreshes the bound book; a different or first contract
      // unbinds the old book and binds the new one if the view is foreground.
      boolean neww=(this.contract == null) || !this.contract.equals(c);
      if (!neww){
         if (book != null){
            refreshBook();
         }
      }else{
         unbindContract(this.contract);
         this.contract=c;
         if (presentation == null || presentation == ColorRole.FORE){
            bindContract();
         }
      }
   }

   private void bindContract(){
      // Always COMBINED, the same mode that unbindContract cancels.
      BookMode mode=BookMode.COMBINED;
      if (contract != null){
         book=cache.fetch(contract,mode);
         // When fetch returns null, no listener is registered and book stays null.
         if (book != null){
            InstrumentRegistrationLog.logRegisterDomBook(contract);
            book.addListener(this);
            // A first full refresh fills every level, because later state changes copy only the
            // levels the book flags.
            refreshBook();
         }
      }
   }

   final void unbindContract(Contract c){
      BookMode mode=BookMode.COMBINED;
      if (book != null){
         InstrumentRegistrationLog.logUnregisterDomBook(c);
         book.removeListener(this);
         book=null;
         // The cancel uses the contract passed in; dispose and changeContract both pass the
         // contract that was bound.
         cache.cancelOrder(c,mode);
      }
   }

   private void refreshBook(){
      domData.refreshAll(book);
      // The data copy runs on the caller's thread under BookDomData's lock, and the table event is
      // fired on the Swing thread.
      SwingUtils.invokeLater(() -> fireTableDataChanged());

   }

   private void updateBook(){
      domData.update(book);
      SwingUtils.invokeLater(() -> fireTableDataChanged());
   }

   @Override
   public void onStateChanged(DomBook b){
      try{
         updateBook();
      }catch (Throwable t){
         // Errors raised while handling a book callback are reported instead of being thrown back
         // to the book.
         ErrorReporter.report(t,getClass(),"BookTableModel" + ".updated()" + " - ");
      }
   }

   @Override
   public int getRowCount(){
      return domData.getDepth();
   }

   @Override
   public int getColumnCount(){
      // The four data columns plus the two order-chart columns at indexes 0 and 5.
      return domData.getColumnKeys().size() + 2;
   }

   @Override
   public Object getValueAt(int row,int col){
      String key=getColumnKey(col);
      if (key.equals("ask orders")){
         final double priceAt=domData.getAskPrice(row);
         if (Double.isNaN(priceAt)) return null;
         return ordersData.getChartAt(priceAt);
      }
      if (key.equals("bid orders")){
         final double priceAt=domData.getBidPrice(row);
         if (Double.isNaN(priceAt)) return null;
         return ordersData.getChartAt(priceAt);
      }
      // Data columns shift by one because column 0 is bid orders; col 2 reads BookDomData column
      // 1, bid price.
      return domData.getDisplayText(row,col - 1);
   }

   public Contract getContract(){
      return contract;
   }

   public double getBidPrice(int iRow){
      if (book == null) return Double.NaN;
      // iRow is one-based here, as BookTable.isOccupied adds one: row 1 reads book level 0, and
      // row 0 or an unbound book gives NaN.
      return iRow >= 1 ? book.getPrice(iRow - 1,true) : Double.NaN;
   }

   public double getAskPrice(int iRow){
      if (book == null) return Double.NaN;
      return iRow >= 1 ? book.getPrice(iRow - 1,false) : Double.NaN;
   }

   public String getColumnKey(int column){
      if (column == 0) return "bid orders";
      // Column 5 is fixed as ask orders, which fits the four keys from create; columns 1 to 4 map
      // to key n - 1.
      if (column == 5) return "ask orders";
      return (String) domData.getColumnKeys().get(column - 1);
   }

   @Override
   public String getColumnName(int column){
      return InstrumentLabels.orderBookLabel(getColumnKey(column));
   }

   public void setPresentation(ColorRole coloring){
      ChangePresentationTask t=new ChangePresentationTask(this,coloring);
      ContextRegistry.getOrCreateInstance().getContext("INS-DOM").submit(t);

   }

   final void changePresentation(final ColorRole pres){

      if (disposed) return;
      // A repeated presentation returns early, so two FORE calls in a row do not rebind.
      if (presentation != pres){
         presentation=pres;
      }else{
         return;
      }
      // With no contract there is nothing to bind, but the new presentation is still recorded for
      // a later changeContract.
      if (contract == null) return;
      ordersData.onStateChanged(pres);
      if (pres == ColorRole.FORE){
         // Binds only when no book is bound yet.
         if (book == null) bindContract();
      }else if (pres == ColorRole.BACK){
         unbindContract(contract);
      }
   }

   public void setOrdersListener(OrdersListener listener){
      ordersData.setListener(listener);
   }

   void subscribe(){
      // Binds the current contract directly on the caller's thread, without the INS-DOM task or a
      // presentation check.
      bindContract();
   }

   public void clearAndReload(){
      // Blanks the data now and queues the reload for the current contract on the INS-DOM context.
      domData.clear();
      ContextRegistry.getOrCreateInstance().getContext("INS-DOM")
         .submit(new ClearAndReloadTask(this,contract));
   }

}
