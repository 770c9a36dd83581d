/*
 * Each time its NavigationBar reports being added to an ancestor, this moves focus request to the
 * bar's Next control.
 */
package CVS.G.b.a.editor;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;

class NavigationAncestorListener extends AncestorListenerAdapter {
   final NavigationBar owner;

   NavigationAncestorListener(NavigationBar owner) {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void handleAdded(AncestorEvent event) {
      this.owner.requestControlFocus(NavigationBar.NEXT);
   }
}
