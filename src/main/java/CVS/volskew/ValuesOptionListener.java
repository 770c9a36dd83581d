package CVS.volskew;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes changes of the values scale dialog's working options to the dialog.
 */
class ValuesOptionListener implements PropertyListener {

	final VolValuesScaleDialog dialog;

	ValuesOptionListener(VolValuesScaleDialog dialog) {
		Objects.requireNonNull(dialog);
		this.dialog = dialog;
	}

	@Override
	public void propertyChanged(Property property) {
		dialog.onOptionChanged(property);
	}
}
