/*
 * Relays buy/sell combo selections to both tabs of an OrderEntryPanel2. putObject casts the value
 * to EnumKey, and onBuySellChanged casts its value to Side and passes it to firstTab and
 * secondTab; string and boolean events are ignored.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.order.Side;
import CVS.accounts.combo.EnumKey;

import java.util.Objects;

class BuySellListener implements ValueListener {

    final OrderEntryPanel2 panel;

    /**
     * The panel must be non-null because every object event dereferences it.
     */
    BuySellListener(OrderEntryPanel2 orderEntryPanel2) {
        Objects.requireNonNull(orderEntryPanel2);
        
        panel = orderEntryPanel2;
    }

    public void onBuySellChanged(String key, EnumKey name) {
        panel.firstTab.setSide((Side) name.getValue());
        panel.secondTab.setSide((Side) name.getValue());
    }

    @Override
    public void putString(String key, String value) {
    }

    @Override
    public void putBoolean(String key, boolean value) {
    }

    @Override
    public void putObject(String key, Object value) {
        onBuySellChanged(key, (EnumKey) value);
    }
}
