/*
 * Volatility target with no value for one option, created by addOptionVolatilityReset in
 * WhatIfChanges.
 */
package CVS.whatif.changes;

import CVS.contract.ContractDetails;

public class OptionVolatilityResetTarget extends OptionVolatilityTarget
{
	public OptionVolatilityResetTarget(ContractDetails option)
	{
		super(option);
	}
	
	@Override
	public String toString()
	{
		return ("option[" + this.getOption() + "] reset");
	}
}
