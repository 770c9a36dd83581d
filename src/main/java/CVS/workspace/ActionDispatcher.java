/*
 * Sends each string command to VideoHelp.showTopic together with the owner pane's frame type; any
 * throwable, including one from showTopic, is reported through ErrorReporter and does not reach
 * the caller.
 */
package CVS.workspace;

import java.util.Objects;

import CVS.VideoHelp;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;

class ActionDispatcher implements StringActionListener
{
   ActionDispatcher( AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void actionPerformed(String command)
   {
      try
      {
         VideoHelp.showTopic(owner.frameType,command);
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass());
      }
   }

   final AbstractContentPane owner;
}
