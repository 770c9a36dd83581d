package CVS.G.greeks;

import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;

/**
 * History of the values of one greek of an OptionGreeks, in the order they were recorded; the
 * volatility sparklines draw it.
 */
public class GreekSeries {
	private final Greek2 greek;				///< The greek recorded here
	private final DoubleList values;		///< Recorded values, oldest first
	private int decimals = -1;				///< Decimals values are rounded to; negative keeps them as they are

	public GreekSeries(final Greek2 greek) {
		this.greek = greek;
		this.values = new DoubleList(16);
	}

	public Greek2 getGreek() {
		return greek;
	}

	/**
	 * The last recorded value; NaN while the series is empty.
	 */
	public double getValue() {
		return values.size() == 0 ? Double.NaN : values.last();
	}

	/**
	 * The first recorded value; NaN while the series is empty.
	 */
	public double first() {
		return values.size() == 0 ? Double.NaN : values.first();
	}

	/**
	 * Records a value, rounded to the series decimals when they are set.
	 */
	public void setValue(final double value) {
		double v = value;
		if (decimals >= 0 && !Double.isNaN(v) && !Double.isInfinite(v)) {
			final double scale = Math.pow(10, decimals);
			v = Math.round(v * scale) / scale;
		}
		values.add(v);
	}

	public void setDecimals(final int decimals) {
		this.decimals = decimals;
	}

	/**
	 * A live view of the recorded values.
	 */
	public DoubleSlice asSlice() {
		return values.getView();
	}

	/**
	 * Drops the recorded values.
	 */
	public void reset() {
		values.clear();
	}

	public void dispose() {
		values.close();
	}
}
