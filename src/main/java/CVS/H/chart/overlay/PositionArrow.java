package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.q.c.layout.ChartHost;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import qst.trading.bridge.EPositionSide;

/**
 * Arrow marker drawn above or below a bar for one position side.
 */
class PositionArrow extends LifecycleObject {

	// Position side
	private EPositionSide side;

	// Arrow outlines
	private GeneralPath arrowPath;

	// Pointer state
	private boolean hovered;

	// Tooltip for respective element
	private PositionInfoPopup tooltip;

	public PositionArrow(EPositionSide side) {
		this.side = side;
		arrowPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		hovered = false;
	}

	/**
	 * Releases resources
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		if (tooltip != null) {
			tooltip.release();
			tooltip = null;
		}

		arrowPath.reset();

		super.release();
	}

	/**
	 * Draws the arrow anchored above/below the candle according to side.
	 *
	 * @param g
	 *            graphics context
	 * @param x
	 *            center x
	 * @param top
	 *            candle-top y
	 * @param bottom
	 *            candle-bottom y
	 * @param settings
	 *            model of the current indicator
	 * @param chartHost
	 *            chart host for the current data
	 * @param orderSet
	 *            positions in the group
	 */
	public void paintArrow(final Graphics g, final int x, final int top, final int bottom,
			final PositionsIndicator settings, final ChartHost chartHost, final ObjectListView orderSet) {
		final Graphics2D g2 = (Graphics2D) g;
		int ARROW_SIZE1 = 5;
		int ARROW_SIZE2 = 10;
		int ARROW_SIZE3 = 2;
		int ARROW_SIZE4 = 15;
		// 2 >> 1 = 1, half the shaft width, so the shaft spans x-1..x+1.
		int ARROW_SIZE5 = ARROW_SIZE3 >> 1;
		int ARROW_SIZE6 = 1;
		// The outline shape is the arrow grown outward: the tip moves 2 px, each head side widens
		// 2 px, and the shaft and base grow 1 px.
		int OUTLINE_SIZE = 2 * ARROW_SIZE6;
		int CANDLE_BORDER = 15;
		if (side == EPositionSide.LONG) {
			// Worked example: with bottom = 200, aTop2 = 215. The tip is at 215, the head base at
			// 225 and the shaft end at 240. The outline tip is at 213, its head base at 226 and
			// its shaft end at 241.
			int aTop2 = bottom + CANDLE_BORDER;

			// long/buy - arrow on bottom
			arrowPath.reset();
			// top part
			arrowPath.moveTo(x, aTop2 - OUTLINE_SIZE);
			arrowPath.lineTo(x - ARROW_SIZE1 - OUTLINE_SIZE, aTop2 + ARROW_SIZE2 + ARROW_SIZE6);
			arrowPath.lineTo(x - ARROW_SIZE5 - ARROW_SIZE6, aTop2 + ARROW_SIZE2 + ARROW_SIZE6);
			// bottom part
			arrowPath.lineTo(x - ARROW_SIZE5 - ARROW_SIZE6, aTop2 + ARROW_SIZE2 + ARROW_SIZE4 + ARROW_SIZE6);
			arrowPath.lineTo(x + ARROW_SIZE5 + ARROW_SIZE6, aTop2 + ARROW_SIZE2 + ARROW_SIZE4 + ARROW_SIZE6);
			arrowPath.lineTo(x + ARROW_SIZE5 + ARROW_SIZE6, aTop2 + ARROW_SIZE2 + ARROW_SIZE6);
			// top part
			arrowPath.lineTo(x + ARROW_SIZE1 + OUTLINE_SIZE, aTop2 + ARROW_SIZE2 + ARROW_SIZE6);
			arrowPath.lineTo(x, aTop2 - OUTLINE_SIZE);
			arrowPath.closePath();

			// draw outline
			g2.setPaint(settings.getColor(ColorKey.BORDER));
			// The outline is filled first, and the smaller arrow is painted over it, leaving a
			// border ring.
			g2.fill(arrowPath);

			// draw arrow
			arrowPath.reset();
			// top part
			arrowPath.moveTo(x, aTop2);
			arrowPath.lineTo(x - ARROW_SIZE1, aTop2 + ARROW_SIZE2);
			arrowPath.lineTo(x - ARROW_SIZE5, aTop2 + ARROW_SIZE2);
			// bottom part
			arrowPath.lineTo(x - ARROW_SIZE5, aTop2 + ARROW_SIZE2 + ARROW_SIZE4);
			arrowPath.lineTo(x + ARROW_SIZE5, aTop2 + ARROW_SIZE2 + ARROW_SIZE4);
			arrowPath.lineTo(x + ARROW_SIZE5, aTop2 + ARROW_SIZE2);
			// top part
			arrowPath.lineTo(x + ARROW_SIZE1, aTop2 + ARROW_SIZE2);
			arrowPath.lineTo(x, aTop2);
			arrowPath.closePath();

			g2.setPaint(settings.getColor(ColorKey.LONG));
			g2.fill(arrowPath);
		} else {
			// A short arrow mirrors the long one: it sits 15 px above the candle top and points
			// down.
			int aTop2 = top - CANDLE_BORDER;

			// short/sell - arrow on top
			arrowPath.reset();
			// bottom part
			arrowPath.moveTo(x, aTop2 + OUTLINE_SIZE);
			arrowPath.lineTo(x - ARROW_SIZE1 - OUTLINE_SIZE, aTop2 - ARROW_SIZE2 - ARROW_SIZE6);
			arrowPath.lineTo(x - ARROW_SIZE5 - ARROW_SIZE6, aTop2 - ARROW_SIZE2 - ARROW_SIZE6);
			// top part
			arrowPath.lineTo(x - ARROW_SIZE5 - ARROW_SIZE6, aTop2 - ARROW_SIZE2 - ARROW_SIZE4 - ARROW_SIZE6);
			arrowPath.lineTo(x + ARROW_SIZE5 + ARROW_SIZE6, aTop2 - ARROW_SIZE2 - ARROW_SIZE4 - ARROW_SIZE6);
			arrowPath.lineTo(x + ARROW_SIZE5 + ARROW_SIZE6, aTop2 - ARROW_SIZE2 - ARROW_SIZE6);
			// bottom part
			arrowPath.lineTo(x + ARROW_SIZE1 + OUTLINE_SIZE, aTop2 - ARROW_SIZE2 - ARROW_SIZE6);
			arrowPath.lineTo(x, aTop2 + OUTLINE_SIZE);
			arrowPath.closePath();

			// draw outline
			g2.setPaint(settings.getColor(ColorKey.BORDER));
			g2.fill(arrowPath);

			// draw arrow
			arrowPath.reset();
			// bottom part
			arrowPath.moveTo(x, aTop2);
			arrowPath.lineTo(x - ARROW_SIZE1, aTop2 - ARROW_SIZE2);
			arrowPath.lineTo(x - ARROW_SIZE5, aTop2 - ARROW_SIZE2);
			// top part
			arrowPath.lineTo(x - ARROW_SIZE5, aTop2 - ARROW_SIZE2 - ARROW_SIZE4);
			arrowPath.lineTo(x + ARROW_SIZE5, aTop2 - ARROW_SIZE2 - ARROW_SIZE4);
			arrowPath.lineTo(x + ARROW_SIZE5, aTop2 - ARROW_SIZE2);
			// bottom part
			arrowPath.lineTo(x + ARROW_SIZE1, aTop2 - ARROW_SIZE2);
			arrowPath.lineTo(x, aTop2);
			arrowPath.closePath();

			g2.setPaint(settings.getColor(ColorKey.SHORT));
			g2.fill(arrowPath);
		}
		if (hovered) {
			if (tooltip == null) {
				tooltip = new PositionInfoPopup(chartHost, side, orderSet);
			}
			// After painting, arrowPath holds the inner arrow, so the tooltip anchors to the arrow
			// without its outline.
			tooltip.setAnchor(arrowPath.getBounds());
		} else {
			if (tooltip != null) {
				tooltip.release();
				tooltip = null;
			}
		}
	}

	/**
	 * Tests whether the pointer hit this element.
	 * 
	 * @param x
	 *            pointer x
	 * @param y
	 *            pointer y
	 * 
	 * @return whether the hover state is or was set
	 */
	public boolean hitTest(int x, int y) {
		boolean prevHovered = hovered;
		// arrowPath is the last shape painted, so hover excludes the outline, and before the first
		// paint nothing is contained.
		hovered = arrowPath.contains(x, y);
		// This is true on entering, staying and leaving, so the caller also repaints when the
		// hover ends.
		return hovered || prevHovered;
	}

	/**
	 * @return the tooltip
	 */
	public PositionInfoPopup getTooltip() {
		return tooltip;
	}
}
