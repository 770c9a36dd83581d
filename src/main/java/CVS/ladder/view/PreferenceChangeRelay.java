package CVS.ladder.view;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Attached to every property of a MarketDepthPreferences; passes each change on to its settings
 * listeners with the property's name.
 */
class PreferenceChangeRelay implements PropertyListener {
	final MarketDepthPreferences preferences;

	PreferenceChangeRelay(MarketDepthPreferences preferences) {
		Objects.requireNonNull(preferences);
		this.preferences = preferences;
	}

	@Override
	public void propertyChanged(Property property) {
		preferences.fireUpdated(property.getName());
	}
}
