/*
 * Lets the signal EMA read the MACD line by forwarding each bar to
 * ElderImpulseColorBar.fastSlowDiff, which caches it per bar.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class ElderMacdSource implements ValueFunction{

	final ElderImpulseColorBar owner;
	
	public ElderMacdSource(ElderImpulseColorBar owner){
		super();
		Objects.requireNonNull(owner);
		this.owner = owner; 
	}
	@Override
	public double value(Object fn_param) {
		return owner.fastSlowDiff(fn_param);
	}

}
