/*
 * Extracts each price bar's last price as its value; the chart must be non-null.
 */
package CVS.chart;

import java.util.Objects;

class CloseValueSource extends PriceExtractor {

	CloseValueSource(final AbstractChart chart) {
		super(Objects.requireNonNull(chart));
	}

	@Override
	double extract(final PriceBar bar) {
		return bar.last;
	}
} // class CloseValueSource
