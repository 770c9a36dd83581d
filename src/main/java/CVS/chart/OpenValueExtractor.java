package CVS.chart;

import java.util.Objects;

/**
 * Returns the bar's high field, or NaN for a null bar; the chart must be non-null.
 */
class OpenValueExtractor implements ValueExtractor{
	OpenValueExtractor(SpreadChart sc){
		Objects.requireNonNull(sc);
	}
	@Override
	public double getValue(PriceBar bar) {
		return bar == null ? Double.NaN : bar.high;
	}

}
