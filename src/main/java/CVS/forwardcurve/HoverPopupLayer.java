package CVS.forwardcurve;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;

import CVS.collections.ObjectList;

/**
	Responsible for determining which datapoints to show in a popup when
	the mouse hovers over a series.
*/
class HoverPopupLayer extends BoundedLayer {
	private ObjectList hits;
	private Tooltip popup;
	private boolean popupShown;

	//===========================================================================

	/**
		Constructor.
	*/
	public HoverPopupLayer(LayerHost layerHost) {
		super(layerHost);
		this.hits = new ObjectList(1);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		setVisible(false);
		if (this.popup != null) {
			this.popup.release();
			this.popup = null;
		}
		this.hits.release();
		super.release();
	}

	//===========================================================================

	/**
		Determines whether to display a popup window or not.
		If any series has a point at the mouse x position, a popup
		listing those points is shown.
		@param pos mouse position or null to dismiss this popup
	*/
	public void showAt(Point pos) {
		// A null position dismisses the popup and frees its tooltip.
		if (pos == null) {
			setVisible(false);
			this.hits.clear();
			if (this.popup != null) {
				this.popup.release();
				this.popup = null;
			}
			return;
		}

		// Hits are gathered in the owner's iteration order. That order matters for the comparison
		// with the previous hits below.
		ObjectList hits1 = null;
		CurvePoint point1;
		Iterator iterator = getOwner().iterator();
		while (iterator.hasNext()) {
			if ((point1 = ((CurvePainter)iterator.next()).findPointAtX(pos.x)) != null) {
				if (hits1 == null)
					hits1 = new ObjectList(1);
				hits1.add(point1);
			}
		}

		if (hits1 == null) {
			setVisible(false);
			this.hits.clear();
			if (this.popup != null) {
				this.popup.release();
				this.popup = null;
			}
			return;
		}
		else {
			if (this.popup != null) {
				boolean same = false;
				// The hits count as the same only if they are the same point objects in the same
				// order. In that case the tooltip is kept and only moved.
				if (this.hits.size() == hits1.size()) {
					same = true;
					for (int i = 0; i < hits1.size(); i++) {
						if ((CurvePoint)this.hits.get(i) != (CurvePoint)hits1.get(i)) {
							same = false;
							break;
						}
					}
				}

				if (same) {
					hits1.release();
					// The popup sits 1 px right and 20 px below the cursor. popupShown makes the
					// next paint clamp it again.
					this.popup.setPosition(pos.x + 1, pos.y + 20);
					this.popupShown = true;
					return;
				}
				else {
					this.hits.clear();
					this.popup.release();
				}
			}

			// hits1 is copied into hits before release, so hits stays owned by this layer.
			this.hits.addAll(hits1.getView());
			hits1.release();
		}

		String[] lines = new String[this.hits.size()];
		for (int i = 0; i < this.hits.size(); i++)
			lines[i] = this.hits.get(i).toString();

		this.popup = new Tooltip(getOwner().getSettings(), lines);
		this.popup.setPosition(pos.x + 1, pos.y + 20);
		this.popupShown = true;
		setVisible(true);
	}

	//===========================================================================

	/**
		Draws the tooltip popup, keeping it inside the layer bounds.
	*/
	@Override
	public void paint(Graphics graphics) {
		if (this.popup == null)
			return;

		// Clamping runs once after each showAt, not on every repaint.
		if (this.popupShown) {
			this.popupShown = false;
			this.popup.measure(graphics);
			Rectangle bounds = getBounds();
			int
				x = this.popup.getX(),
				y = this.popup.getY();

			// The right edge is checked before the left, so a popup wider than the layer aligns to
			// its left edge.
			if (x + this.popup.getWidth() > bounds.x + bounds.width)
				x = bounds.x + bounds.width - this.popup.getWidth();
			if (x < bounds.x)
				x = bounds.x;

			if (y + this.popup.getHeight() > bounds.y + bounds.height)
				y = bounds.y + bounds.height - this.popup.getHeight();
			if (y < bounds.y)
				y = bounds.y;

			this.popup.setPosition(x, y);
		}
		this.popup.draw(graphics);
	}
}
