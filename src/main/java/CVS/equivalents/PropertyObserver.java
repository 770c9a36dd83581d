package CVS.equivalents;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * While the settings dialog shows, a changed colour updates the colours derived from it.
 */
class PropertyObserver implements PropertyListener {

	final EqvSettingsDialog dialog;

	PropertyObserver(EqvSettingsDialog dialog) {
		super();
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public void propertyChanged(Property property) {
		dialog.updateDerivedColor(property);
	}
}
