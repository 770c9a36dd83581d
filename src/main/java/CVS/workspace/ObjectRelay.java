/*
 * Forwards any object to the owner pane's handleAction and reports whatever is thrown instead of
 * rethrowing it; it also reports its own creation and finalization to InstanceMonitor for instance
 * counting.
 */
package CVS.workspace;

import java.util.Objects;

import CVS.test.InstanceMonitor;
import CVS.tabs.CommandListener;
import CVS.util.ErrorReporter;

class ObjectRelay implements CommandListener
{
   public ObjectRelay( AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
      InstanceMonitor.getInstance().onInstanceCreated(getClass());
   }

   /**
    * Runs only when the garbage collector finalizes the relay.
    */
   @Override
   protected void finalize() throws Throwable
   {
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }

   @Override
   public void handle(Object context)
   {
      try
      {
         owner.handleAction(context);
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass());
      }
   }

   final AbstractContentPane owner;
}
