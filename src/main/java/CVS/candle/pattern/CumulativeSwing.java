package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

/**
 * Implements cumulative swing indicator: sum of the swing changes of all points of the series:<BR>
 *    - if current close price lower than previous close price, the change is the current close price minus the value of {@link #lowerSource}<BR>
 *    - if current close price higher than previous close price, the change is the current close price minus the value of {@link #upperSource}<BR>
 *    - if current close price equals previous close price, the change is 0<BR>
 */
public class CumulativeSwing extends SeriesBase {
	/**
	 * Source of close prices
	 */
	private ClosePrice closePrice;
	/**
	 * Source subtracted from the close price when the close price falls
	 */
	private MaxHighOrPreviousLast lowerSource;
	/**
	 * Source subtracted from the close price when the close price rises
	 */
	private LowestLowIndicator upperSource;

	/**
	 * Constructor
	 * @param series Series to process
	 */
	public CumulativeSwing(SeriesAccessor series) {
		super(series);
		this.closePrice  = new ClosePrice();
		this.lowerSource = new MaxHighOrPreviousLast(series);
		this.upperSource = new LowestLowIndicator(series);
	}

	/**
	 * Calculates Cumulative Swing value for the specified intervals and current quote
	 * @param point Quote to calculate value
	 * @return Cumulative Swing value
	 */
	public double cumulativeSwing(Object point) {
		// An empty series gives 0, not NaN.
		ObjectListView points = this.series.getPointFor(point);
		if (points.size() == 0) {
			return 0.0;
		}
		// The first point has no predecessor, so its change is 0.
		double valueOfTheFirstPoint = this.swingChange(points.first(), null);
		double cumulativeSwing = valueOfTheFirstPoint;
		int i = 1;
		Object thisPoint, prevPoint;
		while(i < points.size()) {
			thisPoint = points.get(i);
			prevPoint = points.get(i-1);
			// A null on either side skips that pair. No change is bridged across the gap.
			if (thisPoint != null && prevPoint != null) {
				cumulativeSwing += this.swingChange(thisPoint, prevPoint);
			}
			i++;
		}
		return cumulativeSwing;
	}

	/**
	 * Calculates change of swing at the specified point:
	 *    - close price minus the value of {@link #lowerSource} when the close price falls
	 *    - OR close price minus the value of {@link #upperSource} when the close price rises
	 * @param point Point to calculate change
	 * @param prevPoint Previous point
	 * @return Change of cumulative swing in point
	 */
	private double swingChange(Object point, Object prevPoint) {
		// Only the first point of the series gets a null predecessor.
		if (prevPoint == null) {
			return 0.0;
		}
		double closePriceVal, prevClosePriceVal;
		double change = 0;
		closePriceVal = this.closePrice.value(point);
		prevClosePriceVal = this.closePrice.value(prevPoint);
		// A NaN close on either side fails both comparisons, so the change is 0. For example, a
		// close of 10 after 12 with a lower source of 11 gives -1.
		if (closePriceVal < prevClosePriceVal) {
			change = closePriceVal - this.lowerSource.value(point);
		} else
		if (closePriceVal > prevClosePriceVal) {
			change = closePriceVal - this.upperSource.value(point);
		}
		return change;
	}
}
