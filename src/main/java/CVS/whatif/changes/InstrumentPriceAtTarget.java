/*
 * Price target holding one price for a single instrument; WhatIfChanges.addInstrumentPriceChange
 * creates it, and toString prints the instrument and that price.
 */
package CVS.whatif.changes;

import CVS.contract.Contract;

public class InstrumentPriceAtTarget extends InstrumentPriceTarget
{
	private double price;
	
	public InstrumentPriceAtTarget(Contract instrument, double price)
	{
		super(instrument);
		
		this.price = price;
	}
	
	public double getPrice()
	{
		return (this.price);
	}	
	
	@Override
	public String toString()
	{
		return ("instrument[" + this.getInstrument() + "] change price at " + this.price);
	}
}
