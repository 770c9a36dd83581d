package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.chart.PriceBar;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.H.order.bridge.PositionWrapper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Map;

import qst.trading.bridge.EPositionSide;

/**
 * Represents the overlay that shows the info for a whole side of positions on a
 * candle: opened quantity and the arrow.
 */
class PositionSideRenderer extends LifecycleObject {

	// Position bar
	private PriceBar source;

	// Side of the positions
	private EPositionSide side;

	// Positions object list
	private ObjectList positions;

	// arrow object
	private PositionArrow arrow;

	// quantities object
	private PositionCountLabel label;

	// box object
	private PositionArrowMarker box;

	public PositionSideRenderer(PriceBar source, EPositionSide side) {
		this.source = source;
		this.side = side;
		// The initial capacity is 1 and grows as positions are added.
		positions = new ObjectList(1);

		arrow = new PositionArrow(side);
		label = new PositionCountLabel(side);
		box = new PositionArrowMarker(side);
	}

	/**
	 * Releases resources
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		arrow.release();
		label.release();
		box.release();

		positions.release();

		source = null;

		super.release();
	}

	/**
	 * Adds position to the side
	 * 
	 * @param p
	 *            position to add
	 */
	public void addPosition(final PositionWrapper p) {
		positions.add(p);
	}

	/**
	 * Paints the overlay
	 * 
	 * @param g
	 *            graphics context
	 * @param chartX
	 *            x of the bar
	 * @param axis
	 *            chart axis
	 * @param settings
	 *            the settings of the positions indicator
	 * @param chartHost
	 *            chart host
	 */
	public void paintSide(final Graphics g, final int chartX, final SizeProvider axis,
			final PositionsIndicator settings, final ChartHost chartHost) {

		// already released
		PriceBar bar = source;
		// release clears source, so painting after release does nothing.
		if (bar == null) {
			return;
		}

		int yHigh = axis.getY(bar.high);
		int yLow = axis.getY(bar.low);

		// enable antialiasing in order to avoid distortion
		Graphics2D g2 = (Graphics2D) g;
		// The caller's antialiasing hint is saved and restored below, so only the box and arrow
		// are antialiased.
		Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// The box is painted before the arrow, so the arrow draws over it.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// paint box
		box.paint(g, chartX, axis, settings, chartHost, positions.getView());

		// paint the arrow
		arrow.paintArrow(g, chartX, yHigh, yLow, settings, chartHost, positions.getView());
		
		// return the previous antialiasing hint
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);

		// The quantity label uses desktop text hints instead. The previous hints are restored
		// afterwards, so other layers are unaffected.
		RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
		Map oldHints = hintsCache.getHints(g2);
		hintsCache.setHints(g2, hintsCache.getDesktopHints());

		if (settings.isOptionOn(OptionKey.SHOW_QUANTITIES)) {
			// paint position volume amount label
			label.paint(g, chartX, yHigh, yLow, settings, chartHost, positions.getView());
		}

		hintsCache.setHints(g2, oldHints);
	}

	/**
	 * Test if the overlay should react to hover
	 * 
	 * @param x
	 *            pointer x
	 * @param y
	 *            pointer y
	 * @return whether one of the elements changed or has hover
	 */
	public boolean hitTest(final int x, final int y) {
		boolean result = false;
		// All three elements are updated, with each call before the ||, so none keeps a stale
		// hover state.
		result = arrow.hitTest(x, y) || result;
		result = box.updateHover(x, y) || result;
		result = label.updateHover(x, y) || result;
		return result;
	}

	/**
	 * Get tooltip for composed element
	 * 
	 * @return the selected tooltip
	 */
	public PositionInfoPopup getTooltip() {
		// Precedence is arrow, then box, then label.
		if (arrow.getTooltip() != null) {
			return arrow.getTooltip();
		}
		if (box.getPopup() != null) {
			return box.getPopup();
		}
		if (label.getPopup() != null) {
			return label.getPopup();
		}

		return null;
	}

}
