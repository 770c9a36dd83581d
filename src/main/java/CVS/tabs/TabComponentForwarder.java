/*
 * Forwards component events from every inserted tab component to the owning pane, with the targets
 * crossed: hidden goes to componentResized, moved to componentMoved, resized to componentShown,
 * and shown to componentHidden, which reports the selected tab as activated.
 */
package CVS.tabs;

import java.awt.event.ComponentEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

class TabComponentForwarder extends ComponentListenerAdapter {
   
   final ScrollableTabbedPane owner;

   TabComponentForwarder( final ScrollableTabbedPane owner ) {

      super();
      Objects.requireNonNull( owner );
      this.owner = owner;
   }

   @Override
   public void handleHidden( final ComponentEvent event ) {
      owner.componentResized( event );
   }

   @Override
   public void handleMoved( final ComponentEvent event ) {
      owner.componentMoved( event );
   }

   @Override
   public void handleResized( final ComponentEvent event ) {
      owner.componentShown( event );
   }

   @Override
   public void handleShown( final ComponentEvent event ) {
      owner.componentHidden( event );
   }
}
