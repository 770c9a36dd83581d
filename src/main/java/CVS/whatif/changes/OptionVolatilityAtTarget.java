/*
 * Volatility target holding a percent value for one option, created by addOptionVolatilityChange
 * in WhatIfChanges; toString prints it without a percent sign.
 */
package CVS.whatif.changes;

import CVS.contract.ContractDetails;

public class OptionVolatilityAtTarget extends OptionVolatilityTarget
{
	private double percent;
	
	public OptionVolatilityAtTarget(ContractDetails option, double percent)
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
		return ("option[" + this.getOption() + "] change at " + this.percent);
	}
}
