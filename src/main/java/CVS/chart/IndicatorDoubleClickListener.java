package CVS.chart;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Opens the selected indicator's properties on a double click.
 */
class IndicatorDoubleClickListener extends MouseListenerAdapter {
	final IndicatorsDialog owner; //This reference
	
	IndicatorDoubleClickListener(final IndicatorsDialog owner) { //constructor
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void handleClicked(MouseEvent event) {
		// Exactly two clicks; triple clicks are ignored.
		if(event.getClickCount() == 2) //if double click detected
			owner.onCommand("Indicator Properties"); //redirect action to edit indicator
	}
}
