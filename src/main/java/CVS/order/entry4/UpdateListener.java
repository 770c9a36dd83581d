/*
 * Forwards each object-value change from a combo to ContingentOrderPanel.updateQuoteSubscription;
 * boolean and string changes are ignored, and the panel must be non-null.
 */
package CVS.order.entry4;

import java.util.Objects;

import CVS.ComponentsV2.listener.ValueListener;

class UpdateListener implements ValueListener {
    final ContingentOrderPanel panel;

    UpdateListener(ContingentOrderPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void putObject(String name, Object value) {
        panel.updateQuoteSubscription();
    }

    @Override
    public void putBoolean(String name, boolean value) {}

    @Override
    public void putString(String name, String value) {}
}
