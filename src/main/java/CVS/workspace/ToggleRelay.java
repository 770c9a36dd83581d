/*
 * Passes a toggle's action and pressed state to the owner's setSelectionState, but only when the
 * owner's glass layer is not active; exceptions propagate to the caller.
 */
package CVS.workspace;

import java.util.Objects;

import CVS.ComponentsV2.listener.ToggleListener;

class ToggleRelay implements ToggleListener
{
   ToggleRelay( AbstractContentPane owner)
   {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void onToggle(String action, boolean pressed)
   {
      if(!owner.isGlassActive())
      {
         owner.setSelectionState(action,pressed);
      }
   }

   final AbstractContentPane owner;
}
