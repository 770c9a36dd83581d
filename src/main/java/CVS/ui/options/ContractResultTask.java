/*
 * Rebuilds the table's order-entry renderer settings whenever a property or the order-entry
 * settings change. Settings changes go through the same path by calling propertyChanged with null,
 * which works because the property argument is never read.
 */
package CVS.ui.options;

import CVS.FeatureGate;
import CVS.options.chain.RendererSettings;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.q.j.orderentry.OrderEntrySettings;
import CVS.q.j.orderentry.SettingsListener;

/**
 * listens for property changes and refreshes the order entry renderer
 */
class ContractResultTask implements PropertyListener, SettingsListener {

    final FuturesTable table;

    ContractResultTask(FuturesTable optionschainpanel) {
        super();
        table = optionschainpanel;
    }

    @Override
    public void propertyChanged(Property property) {
        // Without an active account nothing is merged, so the renderer keeps whatever settings it
        // already had.
        if (FeatureGate.hasActiveAccount()) {
            // The renderer takes the colours and tooltip settings of the order entry settings.
            OrderEntrySettings current = table.marketDataHub.getOrderEntrySettings();
            // A new settings object is filled through copyFrom with the current quote colour
            // scheme and display rules, then merged into the renderer.
            RendererSettings settings = new RendererSettings();
            settings.getTableStyle().getColorScheme().copyFrom(current.getQuoteSettings().getColorScheme());
            settings.getFontStyle().getSettings().copyFrom(current.getDisplayRules().getSettings());
            table.orderEntryRenderer.mergeSettings(settings);
        }
    }

    @Override
    public void onSettingsChanged() {
        propertyChanged(null);
    }
}
