/*
 * Exposes BollingerBandWidth.getPrice as a ValueFunction, so code that consumes a value series can
 * read that price for each bar.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class SeriesAdapter implements ValueFunction {

	final BollingerBandWidth source;
	
	SeriesAdapter(BollingerBandWidth source){
		super();
		Objects.requireNonNull(source);
		this.source = source;
	}

	@Override
	public double value(Object fn_param) {
		return source.getPrice(fn_param);
	}

}
