/*
 * Listener that disables the pad's cancel buttons when a LOADING_DATA action starts and enables
 * them again when it ends; these handlers ignore every other event type.
 */
package CVS.chart.orderentry;

import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class PadDataListener extends NoOpParkCareListener {

   final FloatingTradePad pad;

   PadDataListener(FloatingTradePad pad) {
      this.pad = Objects.requireNonNull(pad);
   }

   @Override
   public void fireActionStarted(EventType eventID, Object sourceObject) {
      if (eventID == EventType.LOADING_DATA) {
         pad.setButtonsActive(false);
      }
   }

   @Override
   public void fireActionEnded(EventType eventID, Object sourceObject) {
      if (eventID == EventType.LOADING_DATA) {
         pad.setButtonsActive(true);
      }
   }

}
