package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes changes of the edited chart settings' properties to the preferences panel.
 */
class PropertiesListener implements PropertyListener {
	final ChartPreferencesPanel panel;

	PropertiesListener(ChartPreferencesPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void propertyChanged(Property property) {
		panel.onPropertyChanged(property);
	}
}
