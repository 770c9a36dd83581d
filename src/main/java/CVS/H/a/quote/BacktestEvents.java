package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Relays the order and position events of the simulated order managers to the engine's listeners.
 * Between beginUpdate and endUpdate the events are held back, so listeners hear of a fill only
 * once every manager has applied it; then they go out in the order they came.
 */
class BacktestEvents extends LifecycleObject implements OrderListener2, PositionListener
   {
      private final BacktestEngine engine;
      private final ArrayList<Object> pending  =  new ArrayList<>();
      private int                  updating;

      BacktestEvents(BacktestEngine engine)
         {
            this.engine =  Objects.requireNonNull(engine);
         }


      @Override
      public synchronized void release()
         {
            if (isReleased2())
               return;

            pending.clear();
            super.release();
         }


      public synchronized void beginUpdate()
         {
            updating++;
         }


      public void endUpdate()
         {
            Object[] events;
            synchronized (this)
               {
                  if (updating > 0)
                     updating--;
                  if (updating > 0 || isReleased2() || pending.size() == 0)
                     return;
                  events =  pending.toArray();
                  pending.clear();
               }
            for (Object event : events)
               dispatch(event);
         }


      @Override
      public void onOrderUpdate(CVSOrder order)
         {
            post(order);
         }


      @Override
      public void onPositionChange(OrderEntry order)
         {
            post(order);
         }


      private void post(Object event)
         {
            synchronized (this)
               {
                  if (isReleased2())
                     return;
                  if (updating > 0)
                     {
                        pending.add(event);
                        return;
                     }
               }
            dispatch(event);
         }


      private void dispatch(Object event)
         {
            if (event instanceof CVSOrder)
               engine.notifyOrderUpdate((CVSOrder) event);
            else
               engine.notifyReport((OrderEntry) event);
         }
   }
