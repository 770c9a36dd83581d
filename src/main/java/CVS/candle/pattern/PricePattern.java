package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;

public abstract class PricePattern extends SeriesBase {

	public PricePattern(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
	}
	
	/**
	 * Implementations here return false whenever lastBars yields fewer bars than they read.
	 */
	public abstract boolean matches(Object bar); 

	public abstract int barCount();
}
