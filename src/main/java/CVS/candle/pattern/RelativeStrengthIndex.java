package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.indicators2.AverageGain;
import CVS.indicators2.AverageLoss;

// relative strength index
public class RelativeStrengthIndex extends SeriesBase {

	/**
	 * This private field hides the inherited series; the constructor sets both to the same set.
	 */
	private SeriesAccessor series;
	private ClosePrice closePrice;
	private AverageGain averageGain;
	private AverageLoss averageLoss;
	
	public RelativeStrengthIndex(SeriesAccessor series) {
		super(series);
		
		this.series = series;
		closePrice = new ClosePrice();
		averageGain = new AverageGain(closePrice, series);
		averageLoss = new AverageLoss(closePrice, series);
	}

	
	/**
	 * Returns NaN without a series. Example: average gain 2, loss 1 gives strength 2 and RSI 100 -
	 * 100/3 = 66.67. A zero average loss gives RSI 100 with a positive average gain, else strength 0 and RSI 0.
	 */
	public double computeRsi(Object obj, int days) {
		if( series == null ) return Double.NaN;
		double averageG = averageGain.compute(obj, closePrice,  days);
		double averageL = averageLoss.compute(obj, closePrice, days);
		double strength = Double.compare(averageL, 0.0) != 0 ? averageG / averageL
				: (averageG > 0.0 ? Double.POSITIVE_INFINITY : 0.0);
		double rsi = 100.0 - 100.0/(1 + strength );
		return rsi;
	}
	
}
