/*
 * Timer task that, when it runs, asks its OrdersUpdateScheduler to carry out the pending order
 * update.
 */
package CVS.q.p.command;

import CVS.util.ScheduledTask;

class DebounceTask extends ScheduledTask

{

   final OrdersUpdateScheduler owner;

   DebounceTask(OrdersUpdateScheduler owner){
      java.util.Objects.requireNonNull(owner);
      this.owner=owner;
   }

   @Override
   public void execute(){
      owner.runScheduledUpdate();
   }

}
