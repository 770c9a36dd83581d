package CVS.order.entry4;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

import java.util.Objects;

class OrderEventListener implements UpdateListener {
   final SpreadLeggerPanel form;
   OrderEventListener(final SpreadLeggerPanel inForm) {
      super();
      form = Objects.requireNonNull(inForm);
   }

   /**
    * Updates carrying old and new values are ignored; only the two-argument update recomputes the
    * price from the quote.
    */
   @Override
   public void onUpdate(final PriceEditor source, final String newValue, final String oldValue) {
   }

   @Override
   public void onUpdate(final PriceEditor source, final String value) {
      form.updateFromQuote();
   }
}
