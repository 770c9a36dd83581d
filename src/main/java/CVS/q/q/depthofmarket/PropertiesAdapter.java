package CVS.q.q.depthofmarket;

import CVS.properties.Property;

import java.util.Objects;

/**
 * Passes each change of a previewed preference to its PreferencesDialog.
 */
class PropertiesAdapter implements CVS.properties.PropertyListener {

	final PreferencesDialog dialog;

	PropertiesAdapter(PreferencesDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public void propertyChanged(Property property) {
		dialog.onPropertyChanged(property);
	}
}
