/*
 * Returns the bar's first field, or NaN for a null bar; the chart must be non-null.
 */
package CVS.chart;

import java.util.Objects;

class CloseValueExtractor implements ValueExtractor{
	CloseValueExtractor(SpreadChart sc){
		Objects.requireNonNull(sc);
	}
	@Override
	public double getValue(PriceBar bar) {
		return bar == null ? Double.NaN : bar.first;
	}

}
