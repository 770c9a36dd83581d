package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.chart.PriceBar;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;
import CVS.H.order.bridge.PositionWrapper;

import java.awt.Graphics;
import java.awt.Rectangle;

import qst.trading.bridge.EPositionSide;

/**
 * Draws one arrow marker per side over a chart bar that has positions.
 */
class PositionGroup extends LifecycleObject {

	// Bar the positions belong to
	private PriceBar source;

	// Renderers of the long and short sides
	private PositionSideRenderer longRenderer;

	private PositionSideRenderer shortRenderer;

	private boolean visible;

	public PositionGroup(PriceBar source) {
		this.source = source;
		// The group stays invisible until its first paint, so hitTest and getTooltip report
		// nothing before that.
		visible = false;
	}

	/**
	 * Releases resources
	 */
	@Override
	public synchronized void release() {
		if (isReleased2()) {
			return;
		}

		if (longRenderer != null) {
			longRenderer.release();
			longRenderer = null;
		}

		if (shortRenderer != null) {
			shortRenderer.release();
			shortRenderer = null;
		}

		super.release();
	}

	public synchronized PriceBar getSource() {
		return source;
	}

	/**
	 * Adds position to the group of positions based on the side of the position
	 * 
	 * @param p
	 *            - the position to add to side group
	 */
	public synchronized void addPosition(final PositionWrapper p) {
		// Any side other than LONG goes to the short renderer.
		EPositionSide side = p.side();
		if (side == EPositionSide.LONG) {
			// Renderers are created on first use, so each side has at most one.
			if (longRenderer == null) {
				longRenderer = new PositionSideRenderer(source, side);
			}
			longRenderer.addPosition(p);
		} else {
			if (shortRenderer == null) {
				shortRenderer = new PositionSideRenderer(source, side);
			}
			shortRenderer.addPosition(p);
		}
	}

	/**
	 * Draws the long and short markers of the bar
	 * 
	 * @param g
	 *            graphics
	 * @param chart
	 *            chart rectangle
	 * @param chartHost
	 *            chart host
	 * @param rs
	 *            chart axis
	 * @param settings
	 *            the settings of the positions indicator
	 */
	public void paintGroup(final Graphics g, final Rectangle chart, final ChartHost chartHost,
			final SizeProvider rs, final PositionsIndicator settings) {
		// positions are hidden
		if (!settings.isOptionOn(OptionKey.SHOW_POSITIONS)) {
			// Clearing visible here stops hover hits and tooltips while positions are hidden.
			visible = false;
			return;
		}

		int i = rs.getX(getSource().index);
		// Both edges are inclusive. A bar outside the rectangle is not drawn and is marked
		// invisible.
		if (i >= chart.x && i <= chart.x + chart.width) {
			visible = true;

			if (longRenderer != null) {
				longRenderer.paintSide(g, i, rs, settings, chartHost);
			}
			if (shortRenderer != null) {
				shortRenderer.paintSide(g, i, rs, settings, chartHost);
			}
		} else {
			visible = false;
		}
	}

	/**
	 * Tests whether the pointer hit one of the child elements.
	 * 
	 * @param x
	 *            pointer x
	 * @param y
	 *            pointer y
	 * 
	 * @return whether x/y is contained in a child shape
	 */
	public boolean hitTest(int x, int y) {
		if (!visible) {
			return false;
		}

		// The long side is checked first; when it hits, the short side's hover is not updated.
		if (longRenderer != null) {
			if (longRenderer.hitTest(x, y)) {
				return true;
			}
		}

		if (shortRenderer != null) {
			if (shortRenderer.hitTest(x, y)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the composed tooltip to show
	 * 
	 * @return tooltip
	 */
	public PositionInfoPopup getTooltip() {
		if (!visible) {
			return null;
		}

		PositionInfoPopup result = null;

		// The long side's tooltip takes precedence over the short side's.
		if (longRenderer != null) {
			result = longRenderer.getTooltip();
		}
		if (result != null) {
			return result;
		}

		if (shortRenderer != null) {
			result = shortRenderer.getTooltip();
		}

		return result;
	}

}
