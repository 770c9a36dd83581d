package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class ChangeRefreshListener implements ValueListener {
   final SpreadLeggerPanel form;
   ChangeRefreshListener(final SpreadLeggerPanel inForm) {
      super();
      form = Objects.requireNonNull(inForm);
   }

   public void handleChange(final String name, final String value) {
      form.updateFromQuote();
   }

   @Override public void putString(final String key, final String value) { /* do nothing */ }
   @Override public void putBoolean(final String key, final boolean value) { /* do nothing */ }
   /**
    * Every object update, whatever its key, recomputes the price from the quote; a non-String value
    * is passed on as its string form.
    */
   @Override public void putObject(final String key, final Object value) {
      handleChange(key, Objects.toString(value, null));
   }
}
