/*
 * Relays a column update event to its HeadersPanel, which notifies every registered listener
 * through fireUpdates.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class HeadersUpdater implements SimpleListener {
   final HeadersPanel panel;

   HeadersUpdater(HeadersPanel panel) {
      Objects.requireNonNull(panel);
      this.panel = panel;
   }

   @Override
   public void onEvent() {
      this.panel.fireUpdates();
   }
}
