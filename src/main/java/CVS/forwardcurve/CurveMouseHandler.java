package CVS.forwardcurve;

import java.util.Iterator;

/**
 * Shows a tooltip for the curve point under the mouse. Every element the owner iterates must be a
 * CurvePainter.
 */
class CurveMouseHandler extends BoundedLayer {
	// Receives the tooltip to display
	private TooltipLayer callback;
	// Stores the current tooltip as long it is valid
	private Tooltip tooltip;

	public CurveMouseHandler(LayerHost owner, TooltipLayer callback) {
		super(owner);
		this.callback = callback;
		setVisible(true);
	}

	// Prepare this component for final garbage collection
	@Override
	public void release() {
	    if (isReleased2()) return;

		callback = null;

		if (tooltip != null) {
			tooltip.release();
			tooltip = null;
		}

		// Always call at end to perform remaining checks
		super.release();
	}

	@Override
	public boolean onMouseMoved(int x, int y) {
		// Returns true when the tooltip changed

		// Check if inside the chart region
		if (!getOwner().getRoot().getBounds().contains(x, y)) {
			// When there is a tooltip, send empty one!
			if (tooltip != null) {
				tooltip.release();
				tooltip = null;
				// Passing null tells the callback that no tooltip is shown.
				callback.setTooltip(tooltip);
				return true;
			}

			return false;
		}

		// Get points in chart range and add them
		Iterator iterator = getOwner().iterator();
		while (iterator.hasNext()) {
			CurvePainter curveRenderer = (CurvePainter) iterator.next();

			CurvePoint point = curveRenderer.findPointAt(x, y);
			if (point != null) {
				// Create tooltip and send
				tooltip = new Tooltip(getOwner().getSettings(), point.toString());
				// The tooltip is placed 20 px below the cursor. The first curve with a point under
				// the cursor wins.
				tooltip.setPosition(x, y + 20);
				callback.setTooltip(tooltip);
				return true;
			}
		}

		// Revert tooltip when there is no data here or in total
		if (tooltip != null) {
			tooltip.release();
			tooltip = null;
			callback.setTooltip(tooltip);
			return true;
		}

		// false means the tooltip did not change.
		return false;
	}


	@Override
	public boolean isSelected() {
		// Clear the tooltip if one is shown
		if (tooltip != null) {
			tooltip.release();
			tooltip = null;
			callback.setTooltip(tooltip);
			// This returns true only when a tooltip was actually cleared.
			return true;
		}

		return false;
	}
}
