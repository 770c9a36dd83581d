/*
 * Exposes BetaIndicator's selected, cached price as a ValueFunction, so every bar in the
 * regression window is read through that cache.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class BetaPriceSource implements ValueFunction {

	final BetaIndicator beta;
	
	BetaPriceSource(BetaIndicator beta){
		super();
		Objects.requireNonNull(beta);
		this.beta = beta;
	}
	
	
	@Override
	public double value(Object fn_param) {
		return beta.selectedPrice(fn_param);
	}

}
