package CVS.ui.options;

import CVS.FeatureGate;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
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
        // The refresh only happens while an active account exists. Otherwise property changes have
        // no effect here.
        if (FeatureGate.hasActiveAccount()) table.orderEntryRenderer.update(table.marketDataHub.getCurrent());
    }

    @Override
    public void onSettingsChanged() {
        propertyChanged(null);
    }
}
