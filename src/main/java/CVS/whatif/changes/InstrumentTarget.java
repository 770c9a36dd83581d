/*
 * Base of the single-instrument what-if changes; WhatIfChanges compares entries by the
 * instrument's equals.
 */
package CVS.whatif.changes;

import CVS.contract.Contract;

public class InstrumentTarget
{
	private Contract instrument;
	
	
	public InstrumentTarget(Contract instrument)
	{
		this.instrument = instrument;
	}
	
	public Contract getInstrument()
	{
		return (this.instrument);
	}
}
