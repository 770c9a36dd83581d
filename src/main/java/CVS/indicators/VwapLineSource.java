/*
 * Exposes one component of the VWAP indicator as a chart data set by forwarding every request to
 * the indicator. The series comes from the indicator's getPriceSeries, which is null while no
 * chart is attached. Every value accessor returns the same indicator value for the fixed index, so
 * the data set has no separate high, low, open or close.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.SeriesAccessor;

import java.util.Objects;

/**
 * Data source for one VwapLine.
 */
class VwapLineSource implements DataSetProvider {

	/** The vwap indicator. */
	final VwapIndicator indicator;
	/**
	 * Fixed at construction; selects which of the indicator's values every accessor returns.
	 */
	private int index;

	/**
	 * Create data source.
	 * 
	 * @param indicator the vwap indicator
	 * @param index the component index
	 */
	public VwapLineSource(final VwapIndicator indicator, int index) {
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
		this.index = index;
	}

	@Override
	public SeriesAccessor getSeries() {
		return this.indicator.getPriceSeries();
	}

	@Override
	public double getPointValue(Object position) {
		return this.indicator.getValue(index, position);
	}

	@Override
	public double getHighValue(Object position) {
		return this.indicator.getValue(index, position);
	}

	@Override
	public double getLowValue(Object position) {
		return this.indicator.getValue(index, position);
	}

	@Override
	public double getOpenValue(Object position) {
		return this.indicator.getValue(index, position);
	}

	@Override
	public double getCloseValue(Object position) {
		return this.indicator.getValue(index, position);
	}

	@Override
	public char getSymbol() {
		return this.indicator.getSymbol();
	}
}
