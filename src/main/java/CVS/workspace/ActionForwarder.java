/*
 * Passes each string command straight to the owner pane's performAction and reports any throwable
 * instead of rethrowing it; it also tells InstanceMonitor when an instance is created and when one
 * is finalized.
 */
package CVS.workspace;

import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;

class ActionForwarder implements StringActionListener
{
   public ActionForwarder( AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
      InstanceMonitor.getInstance().onInstanceCreated(getClass());
   }

   /**
    * Runs only if and when the garbage collector finalizes this object, so the release count can
    * lag behind the real disposal.
    */
   @Override
   protected void finalize() throws Throwable
   {
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }

   @Override
   public void actionPerformed(String command)
   {
      try
      {
         owner.performAction(command);
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass());
      }
   }

   final AbstractContentPane owner;
}
