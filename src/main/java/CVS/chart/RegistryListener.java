package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.indicator.builder.BuilderListener;

import java.util.Objects;

/**
 * Listens for custom indicator changes and refreshes
 * the custom entries of the registry.
 */
class RegistryListener implements BuilderListener {
    /**
     * Bound chart registry.
     */
    final IndicatorRegistry2 registry;

    /**
     * Constructs a listener for the registry.
     */
    RegistryListener(IndicatorRegistry2 registry) {
        // The registry must not be null.
        this.registry = Objects.requireNonNull(registry);
    }
    @Override public void onIndicatorsChanged(
            ObjectListView list0,
            ObjectListView list1) {
        // Both lists are ignored. The registry rebuilds its custom entries from the manager's
        // current names.
        registry.refreshCustomIndicators();
    }
    /**
     * A single removal triggers nothing here. Custom entries change only through
     * onIndicatorsChanged.
     */
    @Override public void onEntryRemoved(String e){
    }
}
