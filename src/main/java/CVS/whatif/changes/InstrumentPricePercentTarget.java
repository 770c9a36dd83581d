/*
 * Price target holding a percentage for one instrument; WhatIfChanges.addInstrumentPriceAt creates
 * it, and toString prints the value followed by a percent sign.
 */
package CVS.whatif.changes;

import CVS.contract.Contract;

public class InstrumentPricePercentTarget extends InstrumentPriceTarget
{
	private double percent;
	
	public InstrumentPricePercentTarget(Contract instrument, double percent)
	{
		super(instrument);
		
		this.percent = percent;
	}
	
	public double getPercent()
	{
		return (this.percent);
	}	
	
	@Override
	public String toString()
	{
		return ("instrument[" + this.getInstrument() + "] change price with " + this.percent + "%");
	}
}
