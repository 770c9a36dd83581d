package CVS.monitor.model.quote;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.NoOpParkCareListener;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import app.ui.exchange.ExchangeTabs;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Keeps the order entry columns of the exchange tabs current. Order events of the order entry
 * dispatcher mark their instrument for the order cursor, fill and position events for the P/L
 * cursor; update hands the marked instruments to the tabs' tables. Events are gathered and
 * handed on once per event-thread turn.
 */
public class QuoteUpdater extends NoOpParkCareListener {

   private final ExchangeTabs tabs;

   /**
    * Instruments whose orders changed since the last update.
    */
   private final Set<Contract> orderChanges = new LinkedHashSet<>();

   /**
    * Instruments whose positions changed since the last update.
    */
   private final Set<Contract> plChanges = new LinkedHashSet<>();

   /**
    * Set while an update is queued on the event thread, so a burst of events queues one.
    */
   private boolean queued;

   private boolean registered;

   public QuoteUpdater(ExchangeTabs tabs) {
      this.tabs = tabs;
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      if (api != null) {
         api.addListener(this);
         registered = true;
      }
   }

   /**
    * Hands the instruments marked since the last call to the tables as the order and P/L cursors.
    * Once the tabs are closed, the updater leaves the dispatcher instead.
    */
   public void update() {
      ObjectList<Contract> orders = new ObjectList<>();
      ObjectList<Contract> positions = new ObjectList<>();
      synchronized (this) {
         queued = false;
         orders.addAll(orderChanges.iterator());
         positions.addAll(plChanges.iterator());
         orderChanges.clear();
         plChanges.clear();
      }

      if (tabs.canClose()) {
         unregister();
      }
      else if (orders.size() > 0 || positions.size() > 0) {
         try {
            tabs.updateBounds(orders.getView(), positions.getView());
         }
         catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "QuoteUpdater - update()");
         }
      }
      orders.release();
      positions.release();
   }

   private synchronized void unregister() {
      if (!registered) {
         return;
      }
      registered = false;
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      if (api != null) {
         api.removeListener(this);
      }
   }

   private void mark(Set<Contract> changes, Contract instrument) {
      if (instrument == null) {
         return;
      }
      synchronized (this) {
         changes.add(instrument);
         if (queued) {
            return;
         }
         queued = true;
      }
      SwingUtilities.invokeLater(this::update);
   }

   @Override
   public void fireOrderUpdated(AccountDescription acc, CVSOrder order, boolean paper) {
      if (order != null) {
         mark(orderChanges, order.getInstrument());
      }
   }

   @Override
   public void fireOrderAttribUpdated(AccountDescription acc, CVSOrder order, CareAction attr, boolean paper) {
      if (order != null) {
         mark(orderChanges, order.getInstrument());
      }
   }

   @Override
   public void fireFillUpdated(AccountDescription acc, FilledOrder fill, ReportAction attr, boolean paper) {
      if (fill != null) {
         mark(plChanges, fill.getPrice());
      }
   }

   @Override
   public void firePositionsAdded(AccountDescription acc, OrderEntry position, boolean paper) {
      if (position != null) {
         mark(plChanges, position.getPrice());
      }
   }

   @Override
   public void firePositionsRemoved(AccountDescription acc, OrderEntry position, boolean paper) {
      if (position != null) {
         mark(plChanges, position.getPrice());
      }
   }
}
