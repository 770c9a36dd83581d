/*
 * A price extractor that reads each bar's high field, for the given chart.
 */
package CVS.chart;

import java.util.Objects;

class FieldValueAccessor extends PriceExtractor {	
	FieldValueAccessor (AbstractChart chart) {
		super(Objects.requireNonNull(chart));
	}
	@Override
	double extract(PriceBar o) { 
		return o.high;
	}
}
