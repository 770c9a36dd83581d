/*
 * Supplies the owning OrderPreviewPanel's take-profit reference as its value, read from the panel
 * on every call.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class VolumeValueSource implements ValueSource {

   final OrderPreviewPanel owner;

   VolumeValueSource(OrderPreviewPanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   @Override
   public double value() {
      return owner.getTakeProfitReference();
   }
}
