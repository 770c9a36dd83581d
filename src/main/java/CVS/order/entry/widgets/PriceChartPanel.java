package CVS.order.entry.widgets;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import ladder.chart.ChartData;
import ladder.chart.ChartDataListener;
import ladder.chart.ChartScale;
import ladder.chart.ChartView;
import ladder.chart.QuoteListener;
import ladder.chart.QuoteSource;
import ladder.chart.Side;
import ladder.chart.ValueMarker;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;

/**
 * A pane that shows mini charts for the bid and ask of a contract, marked with
 * order and position reference levels.
 */
class PriceChartPanel extends TransparentPanel implements ChartDataListener, QuoteListener {

	// Chart data of the bids
	private ChartData bidData;

	// Chart data of the asks
	private ChartData askData;

	// User interface widget displaying the bid data
	private ChartView bidView;

	// User interface widget displaying the ask data
	private ChartView askView;

	// Y axis for chart
	private ChartScale scale;

	// Reference value marker in chart
	private ValueMarker marker;

	// Shared by the bid and ask data. Provides current bid and ask prices.
	private QuoteSource quoteSource;

	// Contract to use
	private Contract contract;

	// Runnable task performing the GUI update
	private PriceChartRefreshTask refreshTask;

	/* References for marker: order */

	private double stopLossBid;

	private double stopLossAsk;

	private double takeProfitBid;

	/* References for marker: position */
	private double positionPrice;
	private double positionStop;
	private double positionTakeProfit;

	/**
	 * Constructor.
	 * 
	 * @param argQuote
	 *            Contract for which to create a mini-chart view.
	 * @param argQuoteCache
	 *            Cache to use for current bid and ask values.
	 */
	public PriceChartPanel(Contract argQuote, OptionQuote argQuoteCache) {

		// Store arguments
		contract = argQuote;

		// No reference values until they are set
		takeProfitBid = Double.NaN;
		stopLossAsk = Double.NaN;
		stopLossBid = Double.NaN;
		positionTakeProfit = Double.NaN;
		positionStop = Double.NaN;
		positionPrice = Double.NaN;

		quoteSource = new QuoteSource(argQuoteCache);

		// Created before any listener registers, since every callback queues this task.
		refreshTask = new PriceChartRefreshTask(this);

		// Bid and ask data
		bidData = new ChartData(Side.BIDS, argQuote, quoteSource);
		askData = new ChartData(Side.ASKS, argQuote, quoteSource);

		bidView = new ChartView(bidData, ThemeColors.STEEL_BLUE);
		askView = new ChartView(askData, ThemeColors.SOFT_RED);

		// Create scale label decorations
		scale = new ChartScale(argQuote);

		// Create value marker pane
		marker = new ValueMarker(argQuote);

		// Size the panel
		setWidth2(350);

		setBorder(BorderFactory.createEtchedBorder());

		// Register as a listener for updates of the referenced data source
		bidData.addListener(this);
		askData.addListener(this);
		quoteSource.addListener(this);

		// Initialize display
		onBidChanged(argQuoteCache.getBid());
		// These calls queue the first refresh with the current quotes.
		onAskChanged(argQuoteCache.getAsk());
	}

	/**
	 * Stop listening to signals from the model and release objects referenced by
	 * this object.
	 */
	@Override
	public void dispose() {

		// Already released
		if (canClose())
			return;

		// Quit listening to quote updates
		quoteSource.removeListener(this);

		// Quit listening to chart data
		bidData.removeListener(this);
		askData.removeListener(this);

		// Released only after this panel has stopped listening.
		quoteSource.release();
		bidData.release();
		askData.release();
		bidView.release();
		askView.release();
		marker.release();
		scale.release();

		super.dispose();
	}

	@Override
	public void onInitialized(ChartData sender) {

		// Update the display
		SwingUtils.invokeLater(refreshTask);
	}

	/**
	 * Data updates queue no repaint. Only initialization and quote changes do.
	 */
	@Override
	public void onUpdated(ChartData argSender) {
	}

	@Override
	public void onBidChanged(double argNewValue) {

		SwingUtils.invokeLater(refreshTask);
	}

	@Override
	public void onAskChanged(double argNewValue) {

		SwingUtils.invokeLater(refreshTask);
	}

	final void refresh() {

		// No repaint without a contract.
		if (contract == null)
			return;

		repaint();
	}

	/**
	 * Draw all visual components of this panel.
	 * 
	 * @param argGraphics
	 *            Graphics context object to paint onto.
	 */
	@Override
	protected void paintComponent(Graphics argGraphics) {

		super.paintComponent(argGraphics);

		try {

			// Find the range for the value axis including the high low range of
			// bids and asks and the reference values:
			double min1;
			double min2;
			min1 = bidData.getMinimum();
			min2 = askData.getMinimum();

			// Find the minimum value
			double minimum = Math.min(min1, min2);

			// The minimum of a set that contains a NaN value is NaN
			if (Double.isNaN(minimum)) {
				// If only one side has data, its minimum is used. If both are NaN, the result
				// stays NaN.
				if (Double.isNaN(bidData.getMinimum()))
					minimum = askData.getMinimum();
				else
					minimum = bidData.getMinimum();
			}

			double max1 = bidData.getMaximum();
			double max2 = askData.getMaximum();

			// Find the maximum value
			double maximum = Math.max(max1, max2);

			// The maximum of a set that contains a NaN value is NaN
			if (Double.isNaN(maximum)) {
				// If only one side has data, its maximum is used.
				if (Double.isNaN(bidData.getMaximum()))
					maximum = askData.getMaximum();
				else
					maximum = bidData.getMaximum();
			}

			// Adjust the range to include the reference values

			// Order reference values
			double min3 = lowerOf(minimum, stopLossBid);
			double max3 = higherOf(maximum, stopLossBid);

			double min4 = lowerOf(min3, stopLossAsk);
			double max4 = higherOf(max3, stopLossAsk);

			double min5 = lowerOf(min4, takeProfitBid);
			double max5 = higherOf(max4, takeProfitBid);

			// Position reference values
			double min6 = lowerOf(min5, positionPrice);
			double max6 = higherOf(max5, positionPrice);

			double min7 = lowerOf(min6, positionStop);
			double max7 = higherOf(max6, positionStop);

			double min8 = lowerOf(min7, positionTakeProfit);
			double max8 = higherOf(max7, positionTakeProfit);

			// The range now spans both charts and every level that is set. Unset NaN levels never
			// widen it.
			minimum = min8;
			maximum = max8;

			// With no data and no levels, the range stays NaN and is passed on unpadded.
			if (!Double.isNaN(minimum) && !Double.isNaN(maximum)) {

				double range = maximum - minimum;

				// The minimum range shown is plus and minus 10 ticks
				double tickSize = contract.getTickSize();

				// For example, tick 0.01 gives a 0.2 window. A narrower range is centered on its
				// midpoint at plus and minus 0.1.
				double valueWindow = 20.0 * tickSize;

				// Negative when the range is smaller than the window.
				double threshold = Double.compare(range, valueWindow);

				// If the values are close together the range is set to
				// a reasonable lower bound
				if (threshold < 0) {
					double centralValue = (maximum + minimum) / 2.0;
					minimum = centralValue - 10.0 * tickSize;
					maximum = centralValue + 10.0 * tickSize;
				} else {
					// Pad both ends by the ticks of about 10 pixels, at least
					// one tick
					int tickCount = (int) Math.round(10.0 * (range / getHeight()) / tickSize);

					// Rounding gives 0 when 10 pixels span less than half a tick.
					if (tickCount == 0)
						tickCount = 1;

					minimum -= tickCount * tickSize;
					maximum += tickCount * tickSize;
				}
			}

			int height2 = getHeight();

			// Right align inside the full pane
			scale.setHeight(height2);
			// The scale sits at the right edge, and the charts fill the width to its left.
			scale.setLocation(getWidth() - scale.getWidth(), 0);
			scale.setRange(minimum, maximum);

			marker.setHeight(getHeight());
			marker.setWidth(getWidth());
			marker.setOffset(scale.getWidth());
			marker.setRange(minimum, maximum);

			// Paint the charts that cover the pane up to the scale

			bidView.paint(argGraphics, 0, 0, getWidth() - scale.getWidth(), getHeight(), minimum, maximum);
			// Both charts share one range, so bid and ask lines align.
			askView.paint(argGraphics, 0, 0, getWidth() - scale.getWidth(), getHeight(), minimum, maximum);

			scale.paintAxis(argGraphics);

			// Decorate the value axis with the current bid and ask

			scale.paintValue(argGraphics, quoteSource.getBid(), ThemeColors.STEEL_BLUE, ThemeColors.ON_STEEL_TEXT);

			scale.paintValue(argGraphics, quoteSource.getAsk(), ThemeColors.SOFT_RED, ThemeColors.ON_SOFT_RED_TEXT);

			// Decorate the order reference values

			if (!Double.isNaN(stopLossBid)) {
				// The order price level has no label. Grey marks order levels and dark grey marks
				// position levels.
				marker.paintMarker(argGraphics, stopLossBid, "", Color.GRAY, Color.WHITE);
			}

			if (!Double.isNaN(stopLossAsk)) {
				marker.paintMarker(argGraphics, stopLossAsk, Messages.getMessage("OrderEntry", "id_stop_loss"), Color.GRAY, Color.WHITE);
			}

			if (!Double.isNaN(takeProfitBid)) {
				marker.paintMarker(argGraphics, takeProfitBid, Messages.getMessage("OrderEntry", "id_take_profit"), Color.GRAY, Color.WHITE);
			}

			// Decorate the position reference values

			if (!Double.isNaN(positionPrice)) {
				marker.paintMarker(argGraphics, positionPrice, "", Color.DARK_GRAY, Color.WHITE);
			}

			if (!Double.isNaN(positionStop)) {
				marker.paintMarker(argGraphics, positionStop, Messages.getMessage("OrderEntry", "id_stop_loss"), Color.DARK_GRAY, Color.WHITE);
			}

			if (!Double.isNaN(positionTakeProfit)) {
				marker.paintMarker(argGraphics, positionTakeProfit, Messages.getMessage("OrderEntry", "id_take_profit"), Color.DARK_GRAY, Color.WHITE);
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - paint chart");
		}

	}

	/**
	 * A NaN reference is ignored and a NaN value is replaced, so NaN results only when both are
	 * NaN.
	 */
	private double lowerOf(double value, double referenceValue) {

		if (Double.isNaN(referenceValue))
			return value;

		if (Double.isNaN(value))
			return referenceValue;

		return Math.min(value, referenceValue);
	}

	/**
	 * Same NaN rules as lowerOf, taking the larger value.
	 */
	private double higherOf(double value, double referenceValue) {

		if (Double.isNaN(referenceValue))
			return value;

		if (Double.isNaN(value))
			return referenceValue;

		return Math.max(value, referenceValue);
	}

	/**
	 * Set the font to use.
	 * 
	 * @param font
	 *            Font for the panel.
	 */
	@Override
	public void setFont(Font font) {

		super.setFont(font);

	}

	/**
	 * Update the order reference value levels.
	 * 
	 * @param argHelpBid
	 *            Order price
	 * @param argHelpAsk
	 *            Stop loss
	 * @param argTakeProfit
	 *            Take profit
	 */
	public void setOrderLevels(double argHelpBid, double argHelpAsk, double argTakeProfit) {

		// Store new reference values
		stopLossBid = argHelpBid;
		// NaN clears a level, so it neither widens the range nor gets a marker.
		stopLossAsk = argHelpAsk;
		takeProfitBid = argTakeProfit;

		// Update the display
		repaint();
	}

	/**
	 * Update the position reference value levels.
	 * 
	 * @param open
	 *            Position's open price
	 * @param stop
	 *            Position's stop loss
	 * @param takeProfit
	 *            Position's take profit
	 */
	public void setPositionLevels(double open, double stop, double takeProfit) {

		// Store new reference values
		positionPrice = open;
		positionStop = stop;
		positionTakeProfit = takeProfit;

		// Update the display
		repaint();
	}

}
