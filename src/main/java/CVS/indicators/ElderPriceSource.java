/*
 * Lets the price EMAs read the chosen price by forwarding each bar to
 * ElderImpulseColorBar.selectedPrice, which caches it per bar.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class ElderPriceSource implements ValueFunction {

	final ElderImpulseColorBar owner;
	
	ElderPriceSource(ElderImpulseColorBar owner){
		super();
		Objects.requireNonNull(owner);
		this.owner = owner; 
	}

	@Override
	public double value(Object fn_param) {
		return owner.selectedPrice(fn_param);
	}

}
