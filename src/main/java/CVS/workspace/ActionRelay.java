/*
 * Relays both plain string commands and toggle events to the owner's performAction, but drops them
 * while the owner's glass layer is active. Failures are reported, not thrown, and InstanceMonitor
 * tracks creation and finalization.
 */
package CVS.workspace;

import java.util.Objects;

import CVS.ComponentsV2.listener.ToggleListener;
import CVS.test.InstanceMonitor;
import CVS.tabs.KeyedActionListener;
import CVS.util.ErrorReporter;

class ActionRelay implements ToggleListener,KeyedActionListener
{
   public ActionRelay( AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
      InstanceMonitor.getInstance().onInstanceCreated(getClass());
   }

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
         if(!owner.isGlassActive())
         {
            owner.performAction(command);
         }
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass());
      }
   }

   /**
    * Only the action name is forwarded and the pressed flag is ignored, so pressing and releasing
    * a toggle both run the same action.
    */
   @Override
   public void onToggle(String action, boolean pressed)
   {
      try
      {
         if(!owner.isGlassActive())
         {
            owner.performAction(action);
         }
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass());
      }
   }

   final AbstractContentPane owner;
}
