/*
 * Dispatches checkbox changes to the spread-legger form by source name: "icebergCheck" calls
 * updateIncrementalEnabled and "synchCheck" calls syncBidAsk. Other sources do nothing, and the
 * checked state itself is never used.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class CheckboxListener implements CheckListener {
   final SpreadLeggerPanel form;
   CheckboxListener(final SpreadLeggerPanel inForm) {
      super();
      form = Objects.requireNonNull(inForm);
   }
   
   @Override
   public void checkPerformed(final String source, final boolean state) {
      if ("icebergCheck".equals(source)) {
         form.updateIncrementalEnabled();
      } else if ("synchCheck".equals(source)) {
         form.syncBidAsk();
      }
   }
}
