package CVS.positions.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listener that updates the row filter button on filter property changes
 * 
 */
class FilterPropertyListener implements PropertyListener {
	final RowFilterButton button;
	
	FilterPropertyListener(RowFilterButton button){
		Objects.requireNonNull(button);
		this.button = button;
	}

	@Override
	public void propertyChanged(Property property) {
		// On every filter change, refreshes the icon first and then restarts the tooltip
		// controller.
		button.updateIcon();
		button.tooltipController.start();
	}
}
