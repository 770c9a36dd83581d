/*
 * Price target with no value for one instrument, created by addInstrumentReset in WhatIfChanges.
 */
package CVS.whatif.changes;

import CVS.contract.Contract;

public class InstrumentPriceResetTarget extends InstrumentPriceTarget
{
	public InstrumentPriceResetTarget(Contract instrument)
	{
		super(instrument);
	}
	
	@Override
	public String toString()
	{
		return ("instrument[" + this.getInstrument() + "] reset price");
	}
}
