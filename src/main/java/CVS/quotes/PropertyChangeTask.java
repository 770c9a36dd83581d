package CVS.quotes;

import CVS.properties.Property;

import java.util.Objects;

/**
 * Applies a settings change to the price format state away from the event thread.
 */
class PropertyChangeTask implements Runnable {
	final PriceFormatState owner;
	final Property property;

	PropertyChangeTask(PriceFormatState owner, Property property) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.property = property;
	}

	@Override
	public void run() {
		owner.onPropertyChanged(property);
	}
}
