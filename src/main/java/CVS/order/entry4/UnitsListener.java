/*
 * Relays unit combo selections to QuantityPanel.refresh. putObject casts the value to PriceUnit,
 * so any other type throws ClassCastException; string and boolean events are ignored.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class UnitsListener implements ValueListener {

    final QuantityPanel panel;

    UnitsListener(QuantityPanel quantityPanel) {
        Objects.requireNonNull(quantityPanel);
        
        panel = quantityPanel;
    }

    public void onUnitsChanged(String key, PriceUnit name) {
        panel.refresh();
    }

    @Override
    public void putString(String key, String value) {
    }

    @Override
    public void putBoolean(String key, boolean value) {
    }

    @Override
    public void putObject(String key, Object value) {
        onUnitsChanged(key, (PriceUnit) value);
    }
}
