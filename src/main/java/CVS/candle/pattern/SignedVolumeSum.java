package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

/**
 * Source of signed sum of volumes, starting with the volume of the first valid point:
 *    - IF Close price of the previous point lower then Close price of current point,<BR>
 *     then Volume of this point is added<BR>
 *    - IF Close price of the previous point higher then Close price of current point,<BR>
 *     then Volume of this point is subtracted<BR>
 *    - IF Close price of the previous point equals Close price of current point,<BR>
 *     then the sum is not changed<BR>
 */
public class SignedVolumeSum extends SeriesBase {
	/**
	 * Source of close price
	 */
	private ClosePrice closePrice;
	/**
	 * Source of volume
	 */
	private VolumeValue volume;

	/**
	 * Constructor
	 * @param series Series to process
	 */
	public SignedVolumeSum(SeriesAccessor series) {
		super(series);
		this.closePrice = new ClosePrice();
		this.volume = new VolumeValue();
	}

	/**
	 * Calculates signed sum of volumes for specified intervals and current quote
	 * @param point Quote to calculate value
	 * @return Sum value of signed quotes
	 */
	public double signedVolumeSum(Object point) {
		ObjectListView points = this.series.getPointFor(point);
		if (points.size() == 0) {
			// An empty series gives NaN, unlike CumulativeSwing, which gives 0.
			return Double.NaN;
		}

		// The sum stays NaN until the first point with both a valid volume and a valid close. That
		// point's volume seeds the sum whatever its direction.
		double sum = Double.NaN, lastPrice = Double.NaN, volumeValue, priceValue;
		Object currentPoint = null;
		for(int i=0; i < points.size(); i++) {
			currentPoint = points.get(i);
			if (currentPoint != null) {
				volumeValue = this.volume.value(currentPoint);
				priceValue  = this.closePrice.value(currentPoint);
				// Points missing either value are skipped and leave the last close unchanged, so
				// the next point is compared with the last valid close.
				if (!Double.isNaN(volumeValue) && !Double.isNaN(priceValue)) {
					if (Double.isNaN(lastPrice)) {
						sum = volumeValue;
						lastPrice = priceValue;
					} else {
						// For example, closes of 10, 11, 11, 9 with volumes of 100, 50, 30, 20
						// give 100 + 50 - 20 = 130.
						int compareResult = Double.compare(priceValue, lastPrice);
						lastPrice = priceValue;
						if (compareResult > 0) {
							sum += volumeValue;
						} else
						if (compareResult < 0) {
							sum -= volumeValue;
						}
					}
				}
			}
		}
		return sum;
	}
}
