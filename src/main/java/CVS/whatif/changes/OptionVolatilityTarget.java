/*
 * Keeps the option's ContractDetails as its instrument; since only ContractDetails can be passed
 * in, getOption's cast back always succeeds. GroupVolatilityScope matches these targets.
 */
package CVS.whatif.changes;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;

public class OptionVolatilityTarget extends InstrumentTarget
{
	public OptionVolatilityTarget(ContractDetails option)
	{
		super((Contract)option);
	}
	
	public ContractDetails getOption()
	{
		return ((ContractDetails)this.getInstrument());
	}
	
	@Override
	public String toString()
	{
		return ("option[" + this.getInstrument() + "] change volatility op");
	}
}
