/*
 * Keeps one OeRowData per contract for the order entry columns and refreshes rows when order or
 * P&L changes arrive. At construction, each row is filled with its contract's combined orders,
 * position snapshot and ratios. updateCursors maps each changed contract to a monitored one,
 * refreshes the matching parts of its row and tells the listener which contracts changed. Lookups
 * by contract expect a contract given to the constructor.
 */
package CVS.monitor.model.quote;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.monitor.model.MonitorListener;
import CVS.q.f.c.c.a.quotes.OeRowData;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.util.StringBuilderPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Represents the model for the order entry section of the quote monitor.
 */
public class OrderEntryModel extends LifecycleObject {
   private static final Logger LOGGER = Logger.getLogger(OrderEntryModel.class.getSimpleName());

   static {
      final ConsoleHandler console = new ConsoleHandler();
      LOGGER.addHandler(console);
      LOGGER.setLevel(Level.OFF);
      LOGGER.setUseParentHandlers(false);
   }

   private final Map<Contract, OeRowData> rowModels;
   /**
    * Keyed by each contract's toString so that changed contracts from the cursors, which may be
    * distinct objects, can be matched by text. Collectors.toMap throws IllegalStateException if
    * two contracts share a key.
    */
   private final Map<String, Contract> instrumentsByKey;
   private final MonitorListener listener;

   public OrderEntryModel(List<Contract> instrumentList, MonitorListener listener) {
      this.listener = listener;
      this.instrumentsByKey = instrumentList.stream().collect(
            Collectors.toMap(is -> is.toString(), Function.identity()));
      this.rowModels = instrumentList.stream().collect(
            Collectors.toMap(Function.identity(), it -> new OeRowData()));
      initRows();
   }

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }

      rowModels.clear();
      instrumentsByKey.clear();
      super.release();
   }

   public void updateCursors(ObjectListView<Contract> orderCursor, ObjectListView<Contract> plCursor) {
      LOGGER.log(Level.INFO, StringBuilderPool.borrow()
            .append("OE update cursor ").append(orderCursor)
            .append("PL update cursor ").append(plCursor)
            .toString());
      // Without an order entry API instance nothing is refreshed or reported.
      if (OrderEntryAPI.getInstance() == null) {
         return;
      }
      final List<Contract> updated = new ArrayList<>();
      boolean hit = false;
      // An order change replaces the row's combined orders and snapshot; a P&L change below only
      // recomputes ratios. A contract present in both cursors is added to updated twice, for
      // example [X, X].
      if (orderCursor.size() > 0) {
         for (Contract order : orderCursor) {
            final Optional<Contract> mapped = findMapping(order);
            if (mapped.isPresent()) {
               final Contract instrument = mapped.get();
               final OeRowData row = rowModels.get(instrument);
               row.setQuotes(OeUtils.combineQuotes(order).getView());
               row.setQuote(OeUtils.getSnapshot(order));
               updated.add(instrument);
               hit = true;
            }
         }
      }

      if (plCursor.size() > 0) {
         for (Contract pos : plCursor) {
            final Optional<Contract> mapped = findMapping(pos);
            if (mapped.isPresent()) {
               final Contract instrument = mapped.get();
               final OeRowData row = rowModels.get(instrument);
               row.updateRatios();
               updated.add(instrument);
               hit = true;
            }
         }
      }

      // The listener is told only when at least one changed contract mapped to a row.
      if (hit) {
         listener.onInstrumentsChanged(updated);
      }
   }

   private void initRows() {
      for (final Map.Entry<Contract, OeRowData> next : rowModels.entrySet()) {
         final Contract instrument = next.getKey();
         final OeRowData data = next.getValue();
         data.setQuotes(OeUtils.combineQuotes(instrument).getView());
         data.setQuote(OeUtils.getSnapshot(instrument));
         data.updateRatios();
      }
   }

   /**
    * Tries the exact text key first, then the key of the contract's nearest expiry from
    * ContractFactory. If neither is monitored, the change is logged and dropped.
    */
   private Optional<Contract> findMapping(Contract it) {
      final Contract found = instrumentsByKey.get(it.toString());
      if (found != null) {
         return Optional.of(found);
      }
      final Contract nearest = ContractFactory.getInstance().toNearestExpiry(it);
      final Contract foundNearest = instrumentsByKey.get(nearest.toString());
      if (foundNearest != null) {
         return Optional.of(foundNearest);
      }
      LOGGER.log(Level.INFO, "Could not find mapping for updated instrument " + it);
      return Optional.empty();
   }

   /**
    * Each getter reads the row for the contract, which must be one the model was built with.
    */
   public GraphicalItemCollection getOrderEntryRow(Contract instrument) {
      return rowModels.get(instrument).getDataContainer();
   }

   public GraphicalOrder getBuyLevels(Contract instrument) {
      return rowModels.get(instrument).getBuyOrders();
   }

   public GraphicalOrder getSellLevels(Contract instrument) {
      return rowModels.get(instrument).getSellOrders();
   }

   public GraphicalPosition getSummary(Contract instrument) {
      return rowModels.get(instrument).getGraphicalOrder();
   }
}
