package CVS.volskew;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes changes of the strikes limits dialog's working properties to the dialog.
 */
class StrikesPropertyListener implements PropertyListener {

	final StrikesLimitsDialog dialog;

	StrikesPropertyListener(StrikesLimitsDialog dialog) {
		Objects.requireNonNull(dialog);
		this.dialog = dialog;
	}

	@Override
	public void propertyChanged(Property property) {
		dialog.onMaxStrikeChanged(property);
	}
}
