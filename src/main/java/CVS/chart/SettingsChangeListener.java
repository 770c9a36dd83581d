package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Property listener that refreshes the cached settings of a single
 * indicator instance.
 */
class SettingsChangeListener implements PropertyListener{
    private AbstractIndicator indicator;
    final IndicatorSettingsCache owner;

    public SettingsChangeListener(IndicatorSettingsCache cache, AbstractIndicator m){
        owner = Objects.requireNonNull(cache);
        indicator = m;
    }

    @Override
    public void propertyChanged(Property p){
        // Any property change stores the indicator's whole XML again. The disk write waits for the
        // next timer tick.
        owner.refreshSettings(indicator);
    }
}
