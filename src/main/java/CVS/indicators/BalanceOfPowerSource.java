/*
 * Adapts the indicator's raw per-bar balance into a ValueFunction, so the moving average can read
 * it as its input series.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class BalanceOfPowerSource implements ValueFunction {

	final BalanceOfPowerIndicator indicator;
	
	public BalanceOfPowerSource(BalanceOfPowerIndicator indicator){
		super();
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}
	
	@Override
	public double value(Object fn_param) {
		return indicator.computeBalance(fn_param);
	}

}
