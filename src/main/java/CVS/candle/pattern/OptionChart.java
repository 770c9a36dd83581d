package CVS.candle.pattern;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartController;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.DataSource2;
import CVS.chart.LookbackLimit;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.contract.ContractDetails;
import CVS.util.ErrorReporter;

/**
 * Chart of option used to get option last price
 */
class OptionChart extends LifecycleObject {
	/**
	 * Chart for option
	 */
	private AbstractChart chart;

	/**
	 * Constructor
	 * @param option Source option
	 * @param settings Settings for this option
	 */
	public OptionChart(ContractDetails option, ChartSettings2 settings) {
		// Chart creation may fail and leave the chart null. The getters then return NaN and 0.
		super();
		this.chart = this.createChart(option, settings);
	}

	/**
	 * Marks the chart done once. Later calls do nothing.
	 */
	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}

		if (this.chart != null) {
			this.chart.markDone();
			this.chart = null;
		}
		super.release();
	}

	/**
	 * Gets option price for the specified point
	 * @param timestamp Timestamp of point
	 * @param dte Days to expiry of point
	 * @return Price
	 */
	public double getValue(long timestamp, int dte) {
		// NaN when there is no chart, no bar at the timestamp, or an error occurs.
		double value = Double.NaN;
		try {
			AbstractChart chart = this.chart;
			if (chart != null) {
				PriceBar bar = chart.getPointAtTime(timestamp, dte);
				if (bar != null) {
					value = bar.last;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), " get value for option");
		}
		return value;
	}

	/**
	 * Creates option chart
	 * @param option Source option
	 * @param settings Settings for chart
	 * @return Chart
	 */
	private AbstractChart createChart(ContractDetails option, ChartSettings2 settings) {
		// Builds a chart of daily bars keyed by the option's string form. It returns null if this
		// object is already released or creation throws.
		AbstractChart optionChart = null;
		try {
			if (this.isReleased2()) {
				return null;
			}

			// create chart for option
			LookbackLimit lookbacks = ChartFactory.buildPeriod("day", 1);
			ChartDescriptor descriptor = new ChartDescriptor(option.toString(), "day", 1, lookbacks);
			DataSource2 dataSource = new DataSource2();
			optionChart = ChartFactory.getInstance().createChart(descriptor, dataSource, ModeFlags.none(), settings);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), " get Chart for option");
		}
		return optionChart;
	}

	/**
	 * Gets days to expiry for the specified point
	 * @param timestamp Timestamp of point
	 * @return DTE
	 */
	public int getDaysToExpiry(long timestamp) {
		// 0 when there is no chart or the lookup throws. Callers pass this value on to the model
		// unchanged.
		int dte = 0;
		try {
			AbstractChart chart = this.chart;
			if (chart != null) {
				dte = ((AbstractChartController)chart).getDataSource().countDays(timestamp);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), " get DTE for a timestamp");
		}
		return dte;
	}
}
