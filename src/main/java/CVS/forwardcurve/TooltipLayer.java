/*
 * Layer holding at most one Tooltip. Setting a tooltip shows the layer and requests repositioning;
 * setting null hides it. On the next paint the tooltip is measured, shifted to fit inside the
 * layer bounds, and drawn.
 */
package CVS.forwardcurve;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
	Responsible for drawing tooltip popups.
*/
class TooltipLayer extends BoundedLayer {
	private Tooltip tooltip;
	/**
	 * True from setTooltip until the next paint, because fitting needs font metrics that only
	 * paint can supply.
	 */
	private boolean positionPending;

	//===========================================================================

	/**
		Constructor.
	*/
	public TooltipLayer(LayerHost layerHost) {
		super(layerHost);
		setVisible(false);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		setVisible(false);
		// The tooltip is dropped here but not released by this layer.
		this.tooltip = null;
		super.release();
	}

	//===========================================================================

	public void setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
		if (tooltip != null) {
			this.positionPending = true;
			setVisible(true);
		}
		else {
			setVisible(false);
		}
	}

	//===========================================================================

	/** Draws the tooltip. Adjusts bounds to fit into parent when necessary. */

	@Override
	public void paint(Graphics graphics) {
		if (this.tooltip == null)
			return;

		if (this.positionPending) {
			this.positionPending = false;
			this.tooltip.measure(graphics);
			Rectangle bounds = getBounds();
			int
				x = this.tooltip.getX(),
				y = this.tooltip.getY();

			// Right and bottom are clamped before left and top, so a tooltip larger than the
			// bounds ends up aligned to the left or top edge.
			if (x + this.tooltip.getWidth() > bounds.x + bounds.width)
				x = bounds.x + bounds.width - this.tooltip.getWidth();
			if (x < bounds.x)
				x = bounds.x;

			if (y + this.tooltip.getHeight() > bounds.y + bounds.height)
				y = bounds.y + bounds.height - this.tooltip.getHeight();
			if (y < bounds.y)
				y = bounds.y;

			this.tooltip.setPosition(x, y);
		}

		this.tooltip.draw(graphics);
	}
}
