package CVS.timesales;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Keeps the dependent colors of the edited preferences in step while the panel is shown.
 */
class PropertiesChangeListener implements PropertyListener {
	final TimeSalesPreferencesPanel panel;

	PropertiesChangeListener(TimeSalesPreferencesPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void propertyChanged(Property property) {
		panel.updateRelatedColors(property);
	}
}
