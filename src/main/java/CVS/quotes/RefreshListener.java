/*
 * Refreshes the test panel's command text whenever an object value is put; string and boolean puts
 * are ignored.
 */
package CVS.quotes;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class RefreshListener implements ValueListener {
    final CommodityUpdateTestPanel panel;

    RefreshListener(CommodityUpdateTestPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /**
     * Both arguments are ignored; every object put triggers the update.
     */
    @Override
    public void putObject(String name, Object source) {
        this.panel.updateCommandText();
    }

    @Override
    public void putString(String s, String s1) {
    }

    @Override
    public void putBoolean(String s, boolean b) {
    }
}
