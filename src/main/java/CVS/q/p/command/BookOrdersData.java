/*
 * Groups the working orders for the shown contract by price level and builds one GraphicalOrder
 * chart per level for the table to draw. Every order-entry callback goes through requestUpdate to
 * an OrdersUpdateScheduler, which later calls updateOrders. updateOrders rebuilds the price map
 * from the order source, replaces the charts and notifies the OrdersListener. Tick rounding needs
 * the contract from setContract. Contract switches on the source and the source's release run as
 * tasks on the INS-BOOK-DATA context.
 */
package CVS.q.p.command;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.instrument.view.ColorRole;
import CVS.orderentry.OrderEntryListener;
import CVS.orderentry.OrderEntryProxy;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.LabelStyle;
import CVS.order.tooltip.TooltipSettings;
import app.order.text.OrderStatusHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BookOrdersData extends LifecycleObject implements OrderEntryListener {

   /**
    * Package-visible so that ReleaseOrdersTask and SetContractTask can reach it when they run.
    */
   OrderEntryProxy ordersSource;

   private Map ordersByPrice; // map (key - price in ticks,long, value - list of working orders)

   /**
    * Tick-count key mapped to a GraphicalOrder; rebuildCharts replaces the whole map, and
    * getChartAt reads it.
    */
   private Map levelCharts;

   private Contract contract;

   private OrdersListener listener;

   /**
    * Debounces requestUpdate; it is final and set in the constructor, so every later callback
    * finds it.
    */
   private final OrdersUpdateScheduler updateScheduler;

   public BookOrdersData(){
      ordersSource=new OrderEntryProxy();
      // Listening starts at construction; onStateChanged later removes or re-adds this listener as
      // the presentation changes.
      ordersSource.addListener(this);
      ordersByPrice=new ConcurrentHashMap();
      levelCharts=new ConcurrentHashMap();
      updateScheduler=new OrdersUpdateScheduler(this);
   }

   @Override
   protected void release(){
      if (isReleased2()) return;
      // The order source is released by a task on the same context where SetContractTask runs.
      ContextRegistry.getOrCreateInstance().getContext("INS-BOOK-DATA").submit(new ReleaseOrdersTask(this));
      // Each price level's list is released before the map is dropped.
      ordersByPrice.values().forEach(order -> ((ObjectList) order).release());
      ordersByPrice=null;
      levelCharts.values().forEach(order -> ((GraphicalOrder) order).release());
      updateScheduler.release();
      super.release();
   }

   @Override
   public void onOrderChanged(AccountDescription ad,CVSOrder order,boolean flag){
      requestUpdate();
   }

   public void updateOrders(){
      if (isReleased2()) return;
      try{
         // The map is rebuilt from scratch, so levels whose orders have filled or been cancelled
         // drop out.
         ordersByPrice.clear();
         ObjectListView orders=ordersSource.getOrderBook();
         ObjectList workingOrders=new ObjectList();
         if (orders != null){
            // Holds the backing list's lock only while filtering into workingOrders; the grouping
            // below works on that copy.
            synchronized (orders.getList()){
               for (Object element : orders){
                  CVSOrder oe=(CVSOrder) element;
                  // Keeps orders that have quantity left and that the status helper treats as
                  // working.
                  if (oe.getRemainingQty() > 0 && OrderStatusHelper.isWorking(oe)){
                     workingOrders.add(oe);
                  }
               }
            }
         }
         for (Object element : workingOrders){
            CVSOrder order=(CVSOrder) element;
            // Prices become whole tick counts so that small floating-point differences fall on one
            // level; price 1.2345 with tick 0.0005 gives round(2469.0) = 2469.
            Long priceKey=java.lang.Math.round(order.getPrice() / contract.getTickSize());
            // Orders with the same tick count share one ObjectList.
            if (null != ordersByPrice.get(priceKey)){
               ((ObjectList) ordersByPrice.get(priceKey)).add(order);
            }else{
               ObjectList o=new ObjectList();
               o.add(order);
               ordersByPrice.put(priceKey,o);
            }
         }
         // Charts are rebuilt before the listener fires, so the repaint it triggers finds the new
         // charts.
         rebuildCharts();
         if (listener != null){
            listener.onOrdersUpdated();
         }
      }catch (Throwable t){
         // Any error, such as a working order while no contract is set, is reported here instead
         // of propagating to the scheduler's timer.
         ErrorReporter.report(t,getClass(),"BookOrdersData" + " - updateOrders() - ");
      }
   }

   private void rebuildCharts(){
      if (levelCharts != null) levelCharts.values().forEach(chart -> ((GraphicalOrder) chart).release());
      // buildCharts returns a plain HashMap, so after the first update levelCharts is no longer
      // the concurrent map made in the constructor.
      levelCharts=buildCharts(ordersByPrice);
   }

   private Map buildCharts(Map ordersByPrice){
      Map charts=new HashMap();
      for (Map.Entry entry : (Set<Map.Entry>) ordersByPrice.entrySet()){
         Long key=(Long) entry.getKey();
         // One chart per tick level holds every working order at that level, with default colour
         // and tooltip settings and icon-only labels.
         GraphicalOrder chart=new GraphicalOrder(new ColorSettings(),new TooltipSettings());
         ((ObjectList) entry.getValue()).forEach(order -> chart.addOrder((CVSOrder) order));
         chart.setLabelMode(LabelStyle.ICON_ONLY);
         charts.put(key,chart);
      }
      return charts;
   }

   @Override
   public void onRefresh(){
      requestUpdate();
   }

   public void setContract(Contract c){
      if (ordersSource == null) return;
      // The source's contract switch runs later on the INS-BOOK-DATA context, while the contract
      // used for tick rounding changes at once.
      ContextRegistry.getOrCreateInstance().getContext("INS-BOOK-DATA").submit(new SetContractTask(this,c));
      this.contract=c;
   }

   public GraphicalOrder getChartAt(double d){
      if (contract == null) return null;
      // This uses the same rounding as updateOrders, so lookups hit the same keys.
      long levelPrice=java.lang.Math.round(d / contract.getTickSize());
      return (GraphicalOrder) levelCharts.get(levelPrice);
   }

   @Override
   public String toString(){
      return "BookOrdersData [contract=" + contract + ", orders=" + ordersByPrice + "]";
   }

   @Override
   public void onOrderUpdated(AccountDescription oAcctDescr,OrderEntry oOrderEntry,boolean flag){
      requestUpdate();
   }

   @Override
   public void onOrderRemoved(AccountDescription oAcctDescr,OrderEntry oOrderEntry,boolean flag){
      requestUpdate();
   }

   @Override
   public void onContractUpdated(OrderContingency orderContingency,boolean flag){
      requestUpdate();
   }

   @Override
   public void onContractRemoved(OrderContingency orderContingency,boolean flag){
      requestUpdate();
   }

   public void requestUpdate(){
      if (isReleased2()) return;
      // Every listener callback ends here, and the scheduler merges bursts into one updateOrders.
      updateScheduler.schedule();
   }

   @Override
   public void onContractChanged(OrderContingency unit,boolean fromServer){
      requestUpdate();
   }

   public void onStateChanged(ColorRole coloring){
      // BACK stops listening to order events, and FORE re-registers the listener.
      if (coloring == ColorRole.BACK) ordersSource.removeListener(this);
      else if (coloring == ColorRole.FORE){
         // The constructor already added it, so a first FORE must not add it twice.
         ordersSource.removeListener(this);
         ordersSource.addListener(this);
         // Requests an update to pick up any order changes missed while the listener was off.
         onRefresh();
      }
   }

   public void setListener(OrdersListener listener){
      this.listener=listener;
   }

}
