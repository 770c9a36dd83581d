/*
 * Turns mouse wheel movement over a price table into horizontal scrolling of the owning pane's
 * scroll bar.
 */
package CVS.options.chain;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BoundedRangeModel;

/**
 * The class <code>HorizontalWheelScroller</code> is used to advance the
 * horizontal scrolling position of the chart.
 */
class HorizontalWheelScroller implements MouseWheelListener {
    final ContractPane owner;

	HorizontalWheelScroller(final ContractPane host) {
		super();
        this.owner = host;
	}
	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int clicks = e.getWheelRotation();
		BoundedRangeModel horizontalModel = owner.scrollPane.getHorizontalScrollBar().getModel();
		int position = horizontalModel.getValue();
		// Wheel events from any other source leave the scroll position alone.
		if (e.getSource() instanceof PriceTable) {				
			int horizontalStepAmount = 15;
			// Each event moves a fixed 15 px whatever the rotation size: -3 moves left 15, and 0
			// or more moves right 15.
			if (clicks < 0) {
				horizontalModel.setValue(position - horizontalStepAmount);
			} else {
				horizontalModel.setValue(position + horizontalStepAmount);
			}			
		}		
	}	
}
