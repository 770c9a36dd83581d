/*
 * Marks a target as a price change, the kind GroupPriceScope.matchesInstrument accepts.
 */
package CVS.whatif.changes;

import CVS.contract.Contract;

public class InstrumentPriceTarget extends InstrumentTarget
{
	public InstrumentPriceTarget(Contract instrument)
	{
		super(instrument);
	}
	
	@Override
	public String toString()
	{
		return ("instrument[" + this.getInstrument() + "] change price op");
	}
}
