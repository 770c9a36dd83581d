/*
 * Turns a Swing ActionEvent into a call to the owner pane's performAction, using the event's
 * action command string; exceptions are not caught here.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class CommandActionAdapter extends ActionListenerAdapter
{
   CommandActionAdapter( AbstractContentPane owner)
   {
      super();
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void handleAction(ActionEvent context)
   {
      owner.performAction(context.getActionCommand());
   }

   final AbstractContentPane owner;
}
