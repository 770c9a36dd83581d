/*
 * Computes a parabolic stop-and-reverse value by walking the whole point list that the series
 * returns for an object. The walk tracks the trend direction, the extreme high and low, and an
 * acceleration factor. It returns the stop value of the last bar processed. Only the three
 * acceleration settings persist between calls; every call restarts the walk from the first two
 * bars.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.collections.ObjectListView;

public class ParabolicSar extends SeriesBase {

	/**
	 * Added to the factor each time the trend makes a new extreme; default 0.02.
	 */
	private double accelerationStep;
	/**
	 * Upper cap on the acceleration factor; default 0.2.
	 */
	private double overallAcceleration;
	/**
	 * Factor used at the start and after each reversal; default 0.02.
	 */
	private double currentAcceleration = .02;

	public ParabolicSar(SeriesAccessor dataSet) {
		super(dataSet);
		accelerationStep = .02;
		overallAcceleration = .2;
	}

	public void setParameters(double step, double acceleration, double current) {
		accelerationStep = step;
		overallAcceleration = acceleration;
		currentAcceleration = current;
	}

	/**
	 * Moves the stop a fraction af toward the extreme, then clamps it so it never passes the two
	 * given bars' lows in a long trend or their highs in a short one. Bar order is irrelevant
	 * since only min or max is taken. Example: input 10, af 0.02, extreme high 15 gives 10.1,
	 * clamped to 10.05 if a low is 10.05.
	 */
	private double nextSar(double input, boolean isLong, double af, double extremeHigh, double extremeLow,
			PriceBar p1, PriceBar p2) {

		double ret = Double.NaN;

		if (isLong) {
			ret = input + af * (extremeHigh - input);
			double min0 = Math.min(p1.getValue(PriceField.LOW), p2.getValue(PriceField.LOW));
			ret = Math.min(ret, min0);
			return ret;
		} else {
			ret = input + af * (extremeLow - input);
			double max0 = Math.max(p1.getValue(PriceField.HIGH), p2.getValue(PriceField.HIGH));
			ret = Math.max(ret, max0);
			return ret;
		}

	}

	public double computeValue(Object object) {
		ObjectListView ts = getSeries().getPointFor(object);
		int size = ts.size();

		// Fewer than two points, or a null in either of the first two, gives NaN.
		if (size < 2) {
			return Double.NaN;
		}

		PriceBar p0 = (PriceBar) ts.get(0);
		PriceBar p1 = (PriceBar) ts.get(1);
		if (p0 == null || p1 == null)
			return Double.NaN;

		double current = p0.getValue(PriceField.LAST);
		double next = p1.getValue(PriceField.LAST);

		// Long when item 0's LAST is at or below item 1's, so equal values start long.
		boolean isLong = Double.compare(current, next) <= 0 ? true : false;

		double extremehigh = Math.max(p0.getValue(PriceField.HIGH), p1.getValue(PriceField.HIGH));
		double extremelow = Math.min(p0.getValue(PriceField.LOW), p1.getValue(PriceField.LOW));
		double af = currentAcceleration;
		// With exactly two points the loop does not run and this initial extreme is returned.
		double output = isLong ? extremelow : extremehigh;
		// SAR projected from the current output, used for the reversal test of the following bar
		double projected = nextSar(output, isLong, af, extremehigh, extremelow, p1, p0);

		for (int i = 2; i < ts.size(); i++) {
			p0 = (PriceBar) ts.get(i);
			p1 = (PriceBar) ts.get(i - 1);

			// Null bars are skipped and leave every piece of state untouched.
			if (p0 == null || p1 == null)
				continue;

			boolean affectHigh = false;
			boolean affectLow = false;
			// The old extremes are kept because a reversal places the stop at the extreme from
			// before this bar.
			double extremehighOld = extremehigh;
			double extremeLowOld = extremelow;

			if (Double.compare(p0.getValue(PriceField.HIGH), extremehigh) > 0) {
				affectHigh = true;
				extremehigh = p0.getValue(PriceField.HIGH);
			}

			if (Double.compare(p0.getValue(PriceField.LOW), extremelow) < 0) {
				affectLow = true;
				extremelow = p0.getValue(PriceField.LOW);
			}

			if (isLong) {
				// A reversal resets the factor and restarts both extremes from this bar alone.
				if (Double.compare(p0.getValue(PriceField.LOW), projected) <= 0) {
					output = extremehighOld;
					af = currentAcceleration;
					isLong = false;
					extremehigh = p0.getValue(PriceField.HIGH);
					extremelow = p0.getValue(PriceField.LOW);
				} else {
					output = projected;
					if (affectHigh && Double.compare(af, overallAcceleration) < 0) {
						// The factor grows only on a new extreme and is capped. Example: 0.19 +
						// 0.02 becomes 0.2.
						af = Math.min(af + accelerationStep, overallAcceleration);
					}
				}
			} else {
				if (Double.compare(p0.getValue(PriceField.HIGH), projected) >= 0) {
					output = extremeLowOld;
					af = currentAcceleration;
					isLong = true;
					extremehigh = p0.getValue(PriceField.HIGH);
					extremelow = p0.getValue(PriceField.LOW);
				} else {
					output = projected;
					if (affectLow && Double.compare(af, overallAcceleration) < 0) {
						af = Math.min(af + accelerationStep, overallAcceleration);
					}
				}
			}

			// The projection for the next bar must be made after the direction, factor and
			// extremes are settled for this bar.
			projected = nextSar(output, isLong, af, extremehigh, extremelow, p0, p1);

		}

		return output;
	}

}
