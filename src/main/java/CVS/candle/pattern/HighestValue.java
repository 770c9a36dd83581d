package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Finds the highest value for {@link PriceBar#prevSettlement prev settlement} in chart
 */
public class HighestValue extends SeriesBase {
	/**
	 * Constructor
	 * @param series Series to process
	 */
	public HighestValue(SeriesAccessor series) {
		super(series);
	}

	/**
	 * Gets the maximum value for the field in price series
	 * @param point Anker point
	 * @param interval Interval to search the max value
	 * @return max value from the price series
	 */
	public double highestValue(Object point, int interval) {
		// Starts at negative infinity so any value replaces it. If nothing is found, NaN is
		// returned.
		double maxValue = Double.NEGATIVE_INFINITY;
		try {
			// calculate tradeCount for the row defined by interval
			int last    = ((PriceBar)point).tradeCount;
			// The window covers trade counts first to last inclusive. For example, a last of 20
			// with an interval of 5 covers 16 to 20.
			int first   = last - interval + 1;
			// retrives keys to be iterate over
			ObjectListView keys = this.series.getPointFor(point);
			double value;
			PriceBar row;
			int count;
			// Walks backwards and stops at the first row outside the window on either side. This
			// relies on trade counts ascending through the list.
			for(int i=keys.size(); i >= 0; i--) {
				row = (PriceBar)keys.get(i);
				if (row != null) {
					count = row.tradeCount;
					if (count < first) {
						break;
					}
					if (count > last) {
						break;
					}
					value = row.prevSettlement;
					if (value > maxValue) {
						maxValue = value;
					}
				}
			}
		} catch (Throwable t) {
			// On error, the maximum found so far is returned, or NaN if none was found.
			ErrorReporter.report(t, this.getClass(), "HLPS - compute max value for the anchor");
		}
		if (maxValue == Double.NEGATIVE_INFINITY) {
			maxValue = Double.NaN;
		}
		return maxValue;
	}
}
