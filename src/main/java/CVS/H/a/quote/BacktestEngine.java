/*
 * Runs a backtest by driving order, position and price components from one loop and serving them
 * as a trading data source. start wires a shared PriceRangeManager into the order, fill and
 * position components and then launches a BacktestThread that calls step about every 10 ms. Chart
 * position updates also call step. Each step refreshes price ranges, processes pending, replacing
 * and canceling orders, then simulates fills and applies each fill to both trackers. Order queries
 * and requests pass straight to the OrderManager and net positions to the PositionTracker, and
 * release stops the thread before tearing the components down.
 */
package CVS.H.a.quote;

import CVS.algo.AlgoLogger;
import CVS.algo.BacktestParams;
import CVS.algo.ChartUpdateTask;
import CVS.H.order.bridge.Initiator;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;

public class BacktestEngine extends CompositeListener implements TradingDataSource
   {
      private BacktestParams  settings;
      /**
       * Shared by the OrderManager and PositionTracker built in the constructor, and used in
       * fillOrders to bracket each fill.
       */
      private BacktestEvents  eventHandler   =  new BacktestEvents(this);
      private OrderManager    positionTracker;
      private FillSimulator   fillSimulator;
      private PositionTracker orderManager;
      private PriceRangeManager priceTracker;
      private BacktestThread  loopThread;
      /**
       * OrderListener instances registered by addOrderListener; notifyOrderUpdate and notifyReport
       * call them in insertion order.
       */
      private ObjectList      listeners22;


      public BacktestEngine(AlgoLogger logger)
         {
            positionTracker =  new OrderManager(eventHandler, logger);
            fillSimulator   =  new FillSimulator(logger);
            orderManager    =  new PositionTracker(eventHandler, logger);
            priceTracker    =  new PriceRangeManager(logger);
            listeners22    =  new ObjectList();
         }


      public void start(
         BacktestParams    params,
         BacktestProvider  provider)
         {
            this.settings =  params;

            // The price manager is initialised first because the other three components take it in
            // their setup calls.
            priceTracker.init(params, provider);
            positionTracker.setup(params, priceTracker);
            fillSimulator.init(params, priceTracker);
            orderManager.setup(params, priceTracker);

            // Created only after every component is set up, since the thread starts calling step
            // at once.
            loopThread  =  new BacktestThread(this);

            loopThread.start();
         }


      @Override
      public void release()
         {
            if (isReleased())
               return;

            // Stops and joins the step thread before releasing the components step() uses; done
            // outside the lock, because step() needs the lock to finish.
            if (loopThread != null)
               loopThread.markFinished();

            // Locking on this waits out any step still running, since step is synchronized on the
            // same monitor. The second isReleased check covers a concurrent release that got here
            // first.
            synchronized (this)
               {
                  if (isReleased())
                     return;

                  listeners22.release();

                  priceTracker.release();
                  orderManager.release();
                  fillSimulator.release();
                  positionTracker.release();
                  eventHandler.release();

                  // After this, getSettingsInfo returns null, and order requests pass that null
                  // descriptor on.
                  settings =  null;

                  super.release();
               }
         }


      public AccountDescription getSettingsInfo()
         {
            return settings == null ? null : settings.getDescriptor();
         }


      @Override
      public ObjectListView getWorkingOrders()
         {
            return positionTracker.getNewOrders();
         }


      @Override
      public CVSOrder getOrder(String orderId)
         {
            return positionTracker.findOrder(orderId);
         }


      @Override
      public NetPosition getNetPosition(Contract contract)
         {
            return orderManager.getPosition(contract);
         }


      @Override
      public OrderPlacedInfo placeOrder(MultiLegOrder order, Initiator initiator)
         {
            return positionTracker.placeOrder(getSettingsInfo(), order, initiator);
         }


      @Override
      public OrderReplacedInfo replaceOrder(CVSOrder existingOrder, MultiLegOrder order, Initiator initiator)
         {
            return positionTracker.replaceOrder(getSettingsInfo(), existingOrder, order, initiator);
         }


      @Override
      public OrderIdentity cancelOrder(CVSOrder order, Initiator initiator)
         {
            return positionTracker.cancelOrder(getSettingsInfo(), order, initiator);
         }


      @Override
      public void addOrderListener(OrderListener listener)
         {
            listeners22.add(listener);
         }


      @Override
      public void removeOrderListener(OrderListener listener)
         {
            listeners22.removeIdentity(listener);
         }


      /**
       * Reads the list by index on each pass and skips null entries, calling onOrderChanged on
       * every listener present.
       */
      void notifyOrderUpdate(CVSOrder order)
         {
            for (int i = 0; i < listeners22.size(); i++)
               {
                  OrderListener  ol = (OrderListener)listeners22.get(i);

                  if (ol != null)
                     ol.onOrderChanged(order);
               }
         }


      void notifyReport(OrderEntry report)
         {
            for (int i = 0; i < listeners22.size(); i++)
               {
                  OrderListener  ol = (OrderListener)listeners22.get(i);

                  if (ol != null)
                     ol.onOrderStatusChanged(report);
               }
         }


      private  void updatePrices()
         {
            positionTracker.processPendingOrders();
         }


      private  void updateWorkingOrders()
         {
            positionTracker.processReplacingOrders();
         }


      private void updateStops()
         {
            positionTracker.processCancelingOrders();
         }


      private void fillOrders()
         {
            // With no new orders in the OrderManager there is nothing to fill, so the simulator is
            // not called.
            ObjectListView orders   =  positionTracker.getNewOrders();

            if (orders.size() == 0)
               return;

            FillResult[]      results =  fillSimulator.fillOrders(orders);

            // The simulator returns null when no order filled in this step.
            if (results == null)
               return;

            for (FillResult fri : results)
               {
                  // Each fill updates the OrderManager first and then the PositionTracker, with
                  // both calls between beginUpdate and endUpdate on the shared event handler.
                  eventHandler.beginUpdate();
                  positionTracker.onFill(fri.getWorkingOrder(), fri.getFill());
                  orderManager.onFill(fri.getWorkingOrder(), fri.getFill());
                  eventHandler.endUpdate();
               }
         }


      private void flushPending()
         {
            priceTracker.refresh();
         }


      /**
       * Order matters here. The price ranges are refreshed first so the fill simulation sees the
       * prices gathered since the previous step, and pending, replacing and canceling orders are
       * processed before new orders are matched against those prices. Synchronized because both
       * the loop thread and onPositionChanged call it.
       */
      final synchronized void step()
         {
            flushPending();
            updatePrices();
            updateWorkingOrders();
            updateStops();
            fillOrders();
         }


      @Override
      public void onPositionChanged(ChartUpdateTask task)
         {
            // Runs a step before passing the task on to the composite listeners.
            step();

            super.onPositionChanged(task);
         }
   }
