package CVS.positions.monitor;

import CVS.ComponentsV2.state.WaitingTask;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry3.InstrumentType;
import CVS.orderentry3.PositionMonitor;
import CVS.deviations.table.PositionSnapshot;
import CVS.deviations.table.ScrollableOrderTable;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.NetPositionRegistry;
import CVS.orderentry2.StaticNetPosition;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.OperationCancelledException;
import CVS.util.Sorter;

import java.awt.Component;
import java.util.Iterator;

/**
 * This task is reponsible for loading the requested position details and showing them.
 */
class PlDetailsTask extends LargeOperation {

   /*============================================================================================================================================*/
   /* Attributes                                                                                                                                 */
   /*============================================================================================================================================*/

   /**
    * The parent component (used for the task dialog's parent reference).
    */
   private Component component;

   /**
    * The table from which the position snapshot is taken.
    */
   private ScrollableOrderTable table;

   /**
    * The window title.
    */
   private String title;

   /**
    * The product type we are interested in.
    */
   private InstrumentType productType;

   /**
    * Defines what positions we are interested in.
    */
   private MessageView filter;

   /**
    * Identify the area for which positions shall be loaded.
    */
   private TradingMode selection;

   /**
    * Defines where position are registered.
    */
   private NetPositionRegistry ledger;

   /**
    * The currency code we deal in.
    */
   private String currencyCode;

   /**
    * Represents the currency in which positions will be managed.
    */
   private CurrencyCode security;

   /**
    * The wait task registered with the OPM context while the positions are loaded.
    */
   private WaitingTask loader;

   /**
    * The copies of the positions returned by the order entry API.
    */
   private ObjectList results;

   /**
    * The copies of the positions taken from the table snapshot.
    */
   private ObjectList extraResults;

   /*============================================================================================================================================*/
   /* Constructor                                                                                                                                */
   /*============================================================================================================================================*/

   /**
    * Create a new P/L details task.
    * 
    * @param component
    *           the parent component (or <code>null</code>)
    * @param table
    *           the table from which the position snapshot is taken
    * @param title
    *           the window title
    * @param productType
    *           the product type we are interested in
    * @param currencyCode
    *           the currency code we are interested in
    * @param security
    *           represents the currency in which positions will be managed
    * @param filter
    *           defines the positions we are interested in
    * @param selection
    *           identify the area for which positions shall be returned
    * @param ledger
    *           defines where positions are registered
    */
   public PlDetailsTask(Component component, ScrollableOrderTable table, String title, InstrumentType productType,
            String currencyCode, CurrencyCode security, MessageView filter, TradingMode selection,
            NetPositionRegistry ledger) {
      super(true);
      this.component = component;
      this.table = table;
      this.title = title;
      this.productType = productType;
      this.currencyCode = currencyCode;
      this.filter = filter;
      this.selection = selection;
      this.ledger = ledger;
      this.security = security;

      /* Create the lists for the positions */
      this.results = new ObjectList();
      this.extraResults = new ObjectList();
   }

   /*============================================================================================================================================*/
   /* Lifecycle                                                                                                                                  */
   /*============================================================================================================================================*/

   @Override
   public void release() {
      // A second release returns here. Without this guard it would use the ledger and lists after
      // they have been cleared and nulled below.
      if (this.isReleased2()) {
         return;
      }

      /* Clear the positions registered by this task */
      ledger.clearStaticNetPositions();

      /* Release all position copies */
      for (Iterator iterator = this.results.iterator(); iterator.hasNext();) {
         // Each copy was registered with the ledger in doWork, and the ledger was cleared just
         // above. That order means no released copy stays registered.
         NetPosition position = (NetPosition)iterator.next();
         position.release();
      }
      this.results.release();

      /* Release all extra position copies */
      for (Iterator iterator = this.extraResults.iterator(); iterator.hasNext();) {
         NetPosition position = (NetPosition)iterator.next();
         position.release();
      }
      this.extraResults.release();

      /* Clear attributes */
      this.component = null;
      this.table = null;
      this.title = null;
      this.productType = null;
      this.currencyCode = null;
      this.filter = null;
      this.selection = null;
      this.ledger = null;
      this.security = null;

      super.release();
   }

   /*============================================================================================================================================*/
   /* Background task                                                                                                                            */
   /*============================================================================================================================================*/

   @Override
   public void prepare() {
   }

   /**
    * Fills results from the order entry API and extraResults from the table snapshot. Each entry
    * is filtered by productType, copied, registered with the ledger, and then both lists are
    * sorted. Any failure ends as OperationCancelledException, raised only after the wait task is
    * stopped.
    */
   @Override
   public void doWork() throws OperationCancelledException {
      /* Start the wait task and register it with the OPM context */
      loader = new WaitTask(this, component);
      // The wait task is registered with the "OPM" context before loading starts. It is released
      // below on both success and failure.
      ContextRegistry.getOrCreateInstance().getContext("OPM").enqueue(loader);

      // The error is held here instead of thrown at once, so the wait task is always released
      // before the task aborts.
      Throwable error = null;
      PositionSnapshot snapshot = null;
      try {
         /* Prepare the positions for the position details table */
         ObjectListView positions = OrderEntryAPI.getInstance().getPositions(filter, selection);
         ContractFactory factory = ContractFactory.getInstance();
         Iterator iterator = positions.iterator();
         while (iterator.hasNext()) {
            NetPosition position = (NetPosition)iterator.next();
            // Positions without a contract are neither copied nor registered.
            if (position.getInstrument() != null) {
               /* Filter further if we are in a specific product type dialog */
               if ((productType == InstrumentType.FUTURES)
                        && (!factory.isFuture(position.getInstrument()) && !factory.isFutureSpread(position.getInstrument()))) {
                  // For FUTURES, both plain futures and future spreads are kept. For any product
                  // type other than FUTURES, OPTIONS or STOCKS, nothing is filtered out.
                  continue;
               } else if ((productType == InstrumentType.OPTIONS) && (!factory.isOption(position.getInstrument()))) {
                  continue;
               } else if ((productType == InstrumentType.STOCKS) && (!factory.isStock(position.getInstrument()))) {
                  continue;
               }

               /* Create a copy of this position */
               StaticNetPosition staticPosition = new StaticNetPosition(position);
               // The copy, not the live position, is kept and registered, so release frees exactly
               // the objects this task created.
               results.add(staticPosition);

               /* Register the copy with the registry */
               ledger.registerNetPosition(staticPosition);
            }
         }

         /* Take a snapshot of the positions in the table */
         snapshot = new PositionSnapshot(table);
         ObjectListView snapshotList = snapshot.getPositions();
         if (snapshotList != null) {
            // Reserves room for every snapshot entry, although fewer may be added after filtering.
            extraResults.ensureCapacity(snapshotList.size());
            iterator = snapshotList.iterator();
            while (iterator.hasNext()) {
               StaticNetPosition position = (StaticNetPosition)iterator.next();

               /* Filter further if we are in a specific product type dialog */
               if ((productType == InstrumentType.FUTURES)
                        && (!factory.isFuture(position.getInstrument()) && !factory.isFutureSpread(position.getInstrument()))) {
                  continue;
               } else if ((productType == InstrumentType.OPTIONS) && (!factory.isOption(position.getInstrument()))) {
                  continue;
               } else if ((productType == InstrumentType.STOCKS) && (!factory.isStock(position.getInstrument()))) {
                  continue;
               }

               /* Create a copy of this position so that we can keep it after the snapshot is released */
               StaticNetPosition staticPosition = new StaticNetPosition(position);

               /* Register the copy with the registry */
               ledger.registerNetPosition(staticPosition);
               // Snapshot copies go to the same ledger as the API copies, so the dialog sees both
               // sets registered in one place.
               extraResults.add(staticPosition);
            }
         }

         /* Sort both lists with the same comparator */
         NetPositionComparator comparator = new NetPositionComparator();
         // One comparator instance sorts both lists, so both tables in the dialog share the same
         // ordering.
         Sorter.sort(results, comparator);
         Sorter.sort(extraResults, comparator);

         /* Release the snapshot */
         snapshot.release();
      } catch (Throwable t) {
         /* Something unexpected happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - display the PL details window");
         error = t;
         if (snapshot != null) {
            snapshot.release();
         }
      }

      /* Stop the waiting task */
      loader.release();

      /* Abort this task here if an exception occured */
      if (error != null) {
         // The message carries the original error text; the full error was already reported above.
         throw new OperationCancelledException("Prepare to show PL details window: " + error.getMessage());
      }
   }

   /**
    * Runs after doWork. It hands views of both lists to the dialog but keeps ownership of the
    * copies, which release frees.
    */
   @Override
   public void complete() throws OperationCancelledException {
      try {
         /* Create and show the "position details" dialog */
         PositionMonitor monitor = new PositionMonitor(productType, results.getView(), extraResults.getView(), ledger,
                  currencyCode, security);
         monitor.showPopupTitled(component, title, true);

         /* Close the dialog component once it is no longer shown */
         monitor.close();
      } catch (Throwable t) {
         /* Something unexpected happened, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - display the PL details window");
         // Any failure while building or showing the dialog cancels the operation with the
         // original message.
         throw new OperationCancelledException("Display the PL details window: " + t.getMessage());
      }
   }

}
