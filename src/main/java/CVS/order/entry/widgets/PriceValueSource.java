/*
 * Supplies the owning OrderPreviewPanel's stop-loss reference as its value, read from the panel on
 * every call.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class PriceValueSource implements ValueSource {

   final OrderPreviewPanel owner;

   PriceValueSource(OrderPreviewPanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   @Override
   public double value() {
      return owner.getStopLossReference();
   }
}
