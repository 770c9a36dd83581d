/*
 * Pairs a contract with a value for one tooltip row; the tooltip is only null-checked, and a NaN
 * value renders blank.
 */
package CVS.pricing2;

import CVS.contract.Contract;

import java.util.Objects;

class InstrumentValue
{
	private Contract instrument;
	private double value;
	
	public InstrumentValue(StrategyTooltip tooltip, Contract instrument, double value)
	{
		super();
		
		Objects.requireNonNull(tooltip);
		this.instrument = instrument;
		this.value = value;
	}

	public Contract getInstrument()
	{
		return this.instrument;
	}
	
	public double getValue()
	{
		return this.value;
	}
}
