package CVS.q.p.command;

import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Coalesces order update requests into one updateOrders per 100 ms delay.
 */
class OrdersUpdateScheduler extends LifecycleObject {

   private DebounceTask pending;

   private final BookOrdersData owner;

   private AtomicBoolean waitingForRefresh;

   public OrdersUpdateScheduler(BookOrdersData owner){
      this.owner=owner;
      waitingForRefresh=new AtomicBoolean(false);
   }

   @Override
   protected void release(){
      if (isReleased2()) return;
      waitingForRefresh.set(false);
      if (pending != null){
         pending.cancelSafely();
         pending=null;
      }
      super.release();
   }

   public void schedule(){
      // While a run is pending, further requests are dropped, not rescheduled.
      if (waitingForRefresh.get() || isReleased2()) return;
      waitingForRefresh.set(true);
      if (pending != null) pending.cancelSafely();
      pending=new DebounceTask(this);
      TimerRegistry.getInstance().getDefaultGroup().schedule(pending,100L);

   }

   final void runScheduledUpdate(){
      if (waitingForRefresh.get() && !isReleased2()){
         // The flag is cleared before updating, so requests arriving during updateOrders schedule
         // a new run.
         waitingForRefresh.set(false);
         owner.updateOrders();
      }
   }

}
