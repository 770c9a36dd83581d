/*
 * Volatility target holding a percentage for one option; WhatIfChanges.addOptionVolatilityAt
 * creates it, and toString appends a percent sign to the value.
 */
package CVS.whatif.changes;

import CVS.contract.ContractDetails;

public class OptionVolatilityPercentTarget extends OptionVolatilityTarget
{
	private double percent;
	
	public OptionVolatilityPercentTarget(ContractDetails option, double percent)
	{
		super(option);
		
		this.percent = percent;
	}
	
	public double getPercent()
	{
		return (this.percent);
	}
	
	@Override
	public String toString()
	{
		return ("option[" + this.getInstrument() + "] change with " + this.percent + "%");
	}
}
