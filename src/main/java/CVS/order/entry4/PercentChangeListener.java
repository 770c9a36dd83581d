package CVS.order.entry4;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Enter in either percentage editor brings the other one to the rest of 100; Escape changes nothing.
 */
class PercentChangeListener implements StartStopListener {
   final LimitOrderPanel panel;

   PercentChangeListener(final LimitOrderPanel panel) {
      this.panel = Objects.requireNonNull(panel);
   }

   @Override
   public void onStart() {
      panel.syncPercents();
   }

   @Override
   public void onStop() {}
}
