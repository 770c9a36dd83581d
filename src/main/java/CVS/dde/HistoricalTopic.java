/*
 * Per-key holder of value and callback maps for a historical topic. Release empties each map under
 * its own lock and then finishes with the inherited release. The owner is only null-checked, not
 * kept.
 */
package CVS.dde;

import CVS.LifecycleObject;

import java.util.HashMap;
import java.util.Objects;

class HistoricalTopic extends LifecycleObject {
   private String topic;
   private HashMap values;
   private HashMap callbacks;

   public HistoricalTopic(HistoricalSubscriptions owner, String topic) {
      super();
      Objects.requireNonNull(owner);
      this.topic = topic;
      this.values = new HashMap(1);
      this.callbacks = new HashMap(1);
   }

   @Override
   public void release() {
      if (!this.isReleased2()) {
         synchronized(this.callbacks) {
            this.callbacks.clear();
         }

         synchronized(this.values) {
            this.values.clear();
         }

         super.release();
      }
   }
}
