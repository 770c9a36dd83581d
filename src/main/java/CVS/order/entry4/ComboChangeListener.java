package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Turns the offset direction of the iceberg panel when the buy/sell combo changes.
 */
class ComboChangeListener implements ValueListener {
   final OrderEntryPanel7 form;

   ComboChangeListener(final OrderEntryPanel7 inForm) {
      super();
      form = Objects.requireNonNull(inForm);
   }

   @Override public void putString(final String key, final String value) { /* do nothing */ }
   @Override public void putBoolean(final String key, final boolean value) { /* do nothing */ }

   @Override public void putObject(final String key, final Object value) {
      form.updateDirection();
   }
}
