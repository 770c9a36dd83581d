package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * A leg's buy/sell combo changed: the spread legger refreshes the legs, syncing that leg's
 * bid/ask choice with its new side.
 */
class LegSideListener implements ValueListener {
   final SpreadLeggerPanel form;

   LegSideListener(final SpreadLeggerPanel inForm) {
      form = Objects.requireNonNull(inForm);
   }

   @Override
   public void putObject(final String key, final Object value) {
      form.updateLegs(key);
   }

   @Override public void putString(final String key, final String value) { /* do nothing */ }
   @Override public void putBoolean(final String key, final boolean value) { /* do nothing */ }
}
