/*
 * Price target holding an integer deviation for one instrument, created by addInstrumentDeviation
 * in WhatIfChanges; a later change on the same instrument replaces it.
 */
package CVS.whatif.changes;

import CVS.contract.Contract;

public class InstrumentPriceDeviationTarget extends InstrumentPriceTarget
{
	private int deviation;
	
	
	public InstrumentPriceDeviationTarget(Contract instrument, int deviation)
	{
		super(instrument);
		
		this.deviation = deviation;
	}
	
	public int getDeviation()
	{
		return (this.deviation);
	}
	
	@Override
	public String toString()
	{
		return ("instrument[" + this.getInstrument() + "] deviate price with " + this.deviation);
	}
}
