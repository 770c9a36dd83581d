/*
 * Forwards each change event from the pane's change listener to the owner's stateChanged, which
 * scrolls the selected tab into view unless dragging.
 */
package CVS.tabs;

import java.util.Objects;

import javax.swing.event.ChangeEvent;

import CVS.ComponentsV2.listener.ChangeListenerAdapter;

class TabChangeForwarder extends ChangeListenerAdapter {
   
   final ScrollableTabbedPane owner;

   TabChangeForwarder( final ScrollableTabbedPane owner ) {

      super();
      Objects.requireNonNull( owner );
      this.owner = owner;
   }

   @Override
   public void handleStateChanged( final ChangeEvent evt ) {
      owner.stateChanged( evt );
   }
}
