package CVS.quotes;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Hands the changes of the general settings to the price format state.
 */
class PriceStateListener implements PropertyListener {
	final PriceFormatState owner;

	PriceStateListener(PriceFormatState owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void propertyChanged(Property property) {
		owner.onPropertyChanged(property);
	}
}
