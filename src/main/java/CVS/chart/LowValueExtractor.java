package CVS.chart;

import java.util.Objects;

/**
 * Returns the bar's low field, or NaN for a null bar; the chart must be non-null.
 */
class LowValueExtractor implements ValueExtractor{
	LowValueExtractor(SpreadChart sc){
		Objects.requireNonNull(sc);
	}
	@Override
	public double getValue(PriceBar bar) {
		return bar == null ? Double.NaN : bar.low;
	}

}
