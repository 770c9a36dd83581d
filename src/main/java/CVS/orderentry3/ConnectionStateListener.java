/*
 * Forwards every price-editor update, whether it carries one value or an old and new pair, to the
 * owner's refresh. The editor and values are ignored, and the owner must not be null.
 */
package CVS.orderentry3;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

import java.util.Objects;

class ConnectionStateListener extends Object implements UpdateListener {
   final SessionMonitor owner;

   @Override
   public void onUpdate(PriceEditor editor, String value) {
      this.owner.refresh();
      return;
   }

   @Override
   public void onUpdate(PriceEditor editor, String oldValue, String newValue) {
      this.owner.refresh();
      return;
   }

   ConnectionStateListener(SessionMonitor owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
      return;
   }
}
