/*
 * Keeps a StopOrderPanel's stop-limit offset enabled only while its stop-type combo has STWL
 * selected, re-checking on every object update.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;

import java.util.Objects;

class StopTypeSelectionListener implements ValueListener {
   final StopOrderPanel stopPanel;
   StopTypeSelectionListener(final StopOrderPanel inPanel) {
      super();
      stopPanel = Objects.requireNonNull(inPanel);
   }

   @Override public void putObject(final String value, final Object o) {
      // Reads the combo's current selection instead of the passed value, so both arguments are
      // unused.
      final boolean temp =
         ((EnumKey)stopPanel.stopTypeCombo.getSelectedItem()).getValue() == OrderType.STWL;
      stopPanel.stopLimitOffset.setEnabled(temp);
   }

   @Override public void putString(final String value, final String string) { /* do nothing */ }
   @Override public void putBoolean(final String value, final boolean boolean1) { /* do nothing */ }
}
