/*
 * A queued task that, when executed, asks the relay's overlay to take keyboard focus within its
 * window.
 */
package CVS.workspace;

import java.util.Objects;

import CVS.util.RunnableTask;

class ClearFocusTask extends RunnableTask
{
   ClearFocusTask( OverlayMouseRelay relay)
   {
      super();
      this.relay = Objects.requireNonNull(relay);
   }

   @Override
   public void execute()
   {
      relay.overlay.requestFocusInWindow();
   }

   final OverlayMouseRelay relay;
}
