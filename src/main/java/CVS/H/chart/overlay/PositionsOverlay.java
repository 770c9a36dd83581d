/*
 * Draws position markers grouped by chart bar and forwards hover tests to them. The constructor
 * subscribes to the trading source and loads its non-history position set into the shared
 * PositionsIndicator. Only fill callbacks from this or a past algo instance reload that set; the
 * other order callbacks do nothing. paint needs a host and a chart, refreshes colors, then paints
 * only the groups whose bar index falls in the chart's visible range.
 */
package CVS.H.chart.overlay;

import CVS.chart.AbstractChart;
import CVS.chart.RangeSelector;
import CVS.chart.LayoutRects;
import CVS.chart.SizeProvider;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.OrderListener;
import CVS.H.order.bridge.PositionWrapper;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.Placement;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;

import qst.trading.bridge.EPositionsSet;
import qst.trading.bridge.ESource;
import qst.trading.bridge.IPositionsSet;

/**
 * Draws positions overlay markers at strategy-opened positions.
 */
public class PositionsOverlay extends PressableArea implements OrderListener {

	// Properties / cached flyweights
	private PositionsIndicator positionsModel;

	// Layer host and owner
	private ChartHost chartState;
	/**
	 * Chart given to setRegion; paint reads its visible bar range.
	 */
	private AbstractChart chartModel;

	// Trading gateway source for positions
	private AlgoTradingApi positionsSource;

	// Shared tooltip host
	private DelegatingLayer infoPanel;

	/**
	 * Create a new positions overlay pane.
	 *
	 * @param settings
	 *            model of the positions
	 * @param positionsSource
	 *            source of the positions
	 * @param infoPanel
	 *            shared tooltip layer
	 */
	public PositionsOverlay(PositionsIndicator settings, AlgoTradingApi positionsSource, DelegatingLayer infoPanel) {
		this.positionsModel = settings;
		chartState = null;
		chartModel = null;
		this.infoPanel = infoPanel;
		this.positionsSource = positionsSource;
		if (this.positionsSource != null) {
			this.positionsSource.addListener(this);
			// Initial load; later changes arrive only through onOrderFilled.
			settings.setPositions(this.positionsSource.getPositions(EPositionsSet.ALGO_EXCLUDE_HISTORY));
		}
	}

	/**
	 * Releases resources.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		// Unsubscribe before clearing fields so that no new fill triggers a reload.
		if (positionsSource != null) {
			positionsSource.removeListener(this);
		}
		positionsSource = null;
		infoPanel = null;
		positionsModel = null;
		chartState = null;
		chartModel = null;

		super.release();
	}

	@Override
	public void setHost(ChartHost layout) {
		chartState = layout;
	}

	@Override
	public Placement getPlacement() {
		return Placement.ON_THE_CHART;
	}

	/**
	 * Sets new chart for the layer.
	 *
	 * @param chartModel
	 *            new chart
	 */
	@Override
	public void setRegion(final AbstractChart chartModel) {
		this.chartModel = chartModel;
		// positionsModel is used without a null check, so this expects an unreleased overlay.
		positionsModel.setChart(chartModel);
	}

	@Override
	protected boolean hitTest(int x, int y) {
		boolean result = false;

		if (positionsModel != null) {
			ObjectListView positions = positionsModel.getOnBarsPositions();
			for (int i = 0; i < positions.size(); i++) {
				PositionGroup pos = (PositionGroup) positions.get(i);
				// No early exit, so every group can update or clear its hover state.
				result = pos.hitTest(x, y) || result;
			}
		}

		return result;
	}

	/**
	 * Paints the overlay.
	 *
	 * @param g
	 *            graphics context
	 */
	@Override
	public void paint(final Graphics g) {
		if (chartState == null) {
			return;
		}
		if (chartModel == null) {
			return;
		}
		if (positionsModel == null) {
			return;
		}

		positionsModel.updateColors(chartState);

		SizeProvider axis = chartState.getAxis();
		if (axis == null) {
			return;
		}

		LayoutRects chart = chartState.getChart();
		if (chart == null) {
			return;
		}

		Rectangle chartRect = chart.getBounds();

		// Indices are bar positions. With a range of 100 to 150, a group on bar 150 is painted and
		// one on bar 151 is skipped; paintGroup then also checks the bar's pixel x against the
		// chart rectangle.
		RangeSelector vRange = chartModel.getChartData();
		int minVisible = vRange.getMin();
		int maxVisible = vRange.getMax();

		PositionInfoPopup toolTip = null;

		ObjectListView positions = positionsModel.getOnBarsPositions();
		for (int i = 0; i < positions.size(); i++) {
			PositionGroup pos = (PositionGroup) positions.get(i);
			int index = pos.getSource().index;
			if (index >= minVisible && index <= maxVisible) {
				pos.paintGroup(g, chartRect, chartState, axis, positionsModel);
				// The last group in list order that has a tooltip supplies the one shown.
				if (pos.getTooltip() != null) {
					toolTip = pos.getTooltip();
				}
			}
		}

		// null is passed when no group has a tooltip, which clears the Positions entry.
		infoPanel.setPainter(toolTip, "Positions");
	}

	/**
	 * Placing, updating, canceling and replacing orders leave positions unchanged here; only fills
	 * reload them.
	 */
	@Override
	public void onOrderPlaced(AlgoOrder order) {
	}

	@Override
	public void onOrderUpdated(AlgoOrder order) {
	}

	@Override
	public void onOrderCanceled(AlgoOrder order) {
	}

	@Override
	public void onOrderReplaced(AlgoOrder old, AlgoOrder neww) {
	}

	/**
	 * Reloads the positions when an order of this or a past algo instance
	 * updates a position.
	 * 
	 * @param order
	 *            source order
	 * @param position
	 *            position snapshot
	 */
	@Override
	public void onOrderFilled(AlgoOrder order, PositionWrapper position) {
		// Fills from other sources are ignored, so only positions opened by this or a past algo
		// instance trigger a reload.
		if (order.source() != ESource.ALGO_THIS_INSTANCE &&
				order.source() != ESource.ALGO_PAST_INSTANCE)
			return;

		// Fields are copied to locals so that a concurrent release cannot null them between the
		// check and the use.
		AlgoTradingApi source = positionsSource;
		PositionsIndicator model = positionsModel;
		if (source != null && model != null) {
			IPositionsSet ps = source.getPositions(EPositionsSet.ALGO_EXCLUDE_HISTORY);
			model.setPositions(ps);
		}
	}

}
