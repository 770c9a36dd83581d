/*
 * Watches a ScaleInPanel's values. When a StepMode object arrives under any key, the panel updates
 * its quote subscription and then repacks its parent. Strings, booleans and any other object, null
 * included, are ignored.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.contingency.StepMode;

import java.util.Objects;

class ModelRefreshListener implements ValueListener {
   final ScaleInPanel controller;
   ModelRefreshListener(final ScaleInPanel inController) {
      super();
      controller = Objects.requireNonNull(inController);
   }

   @Override
   public void putString(final String key, final String value) { /* not handled */ }

   @Override
   public void putBoolean(final String keyName, final boolean value) { /* not handled */ }

   @Override
   public void putObject(final String keyName, final Object value) {
      if (value instanceof StepMode) {
         // a new step mode: refresh the quote subscription and the layout
         controller.updateQuoteSubscription();
         controller.repackParent();
      }
   }
}
