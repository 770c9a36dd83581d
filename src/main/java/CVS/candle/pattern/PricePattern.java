package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public abstract class PricePattern extends SeriesBase {

	public PricePattern(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
	}
	
	/**
	 * Implementations here return false whenever lastBars yields fewer bars than they read.
	 */
	public abstract boolean matches(Object bar); 

	public abstract int barCount();

	/**
	 * The count bars of the series that end with bar, oldest first; fewer near the series start.
	 */
	protected ObjectListView lastBars(Object bar, int count) {
		return series.toScreenPoint(bar, count);
	}
}
