/*
 * Treats every object update as a stop-type selection and has the spread-legger form call
 * updateOffsetEnabled. The key and the selected value are not used. String and boolean updates are
 * ignored.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;

import java.util.Objects;

class StopTypeChangeListener implements ValueListener {
   final SpreadLeggerPanel form;
   StopTypeChangeListener(final SpreadLeggerPanel inForm) {
      super();
      form = Objects.requireNonNull(inForm);
   }

   public void onStopTypeSelected(final String name, final EnumKey key) {
      form.updateOffsetEnabled();
   }

   @Override public void putString(final String key, final String value) { /* do nothing */ }
   @Override public void putBoolean(final String key, final boolean value) { /* do nothing */ }
   @Override public void putObject(final String key, final Object value) {
      // A non-null value that is not an EnumKey throws ClassCastException here; null passes the
      // cast.
      onStopTypeSelected(key, (EnumKey)value);
   }
}
