package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.SeriesAccessor;

import java.util.Objects;

/**
 * Data source for one standard deviation band of the VWAP: its value is the band line, and its
 * high and low span from the neighbouring line toward the VWAP to the band line.
 */
class VwapBandSource implements DataSetProvider {
	/** The vwap indicator. */
	final VwapIndicator indicator;

	/** Component index handed to the indicator for the band line. */
	private int index;

	/** Multiple of the standard deviation of the neighbouring line, 0 for the VWAP itself. */
	private int inner;

	/** Multiple of the standard deviation of this band line. */
	private int outer;

	/**
	 * Create data source.
	 *
	 * @param indicator the vwap indicator
	 * @param index the component index
	 * @param inner the multiple of the neighbouring line toward the VWAP
	 * @param outer the multiple of this line
	 */
	VwapBandSource(VwapIndicator indicator, int index, int inner, int outer) {
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
		this.index = index;
		this.inner = inner;
		this.outer = outer;
	}

	/**
	 * The VWAP plus the given multiple of the standard deviation at the position.
	 */
	private double band(Object position, int multiple) {
		double vwap = this.indicator.getVwap(position);
		if (multiple == 0) {
			return vwap;
		}
		return vwap + multiple * this.indicator.getStdDev(position);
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
		return Math.max(band(position, inner), band(position, outer));
	}

	@Override
	public double getLowValue(Object position) {
		return Math.min(band(position, inner), band(position, outer));
	}

	@Override
	public double getOpenValue(Object position) {
		return band(position, inner);
	}

	@Override
	public double getCloseValue(Object position) {
		return band(position, outer);
	}

	@Override
	public char getSymbol() {
		return this.indicator.getSymbol();
	}
}
