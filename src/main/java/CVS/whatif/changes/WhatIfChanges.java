/*
 * Collects what-if changes in two lists: single-instrument targets in changes and group scopes in
 * appliedChanges. Single-instrument adds replace an earlier entry on an equal instrument; group
 * adds first strip targets of the same kind from each listed instrument, then replace matching
 * applied scopes. Volatility group adds turn options into instruments with OptionFilter and
 * release that list afterwards. release frees both lists and ignores repeat calls.
 */
package CVS.whatif.changes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.options.pricing.OptionFilter;

public class WhatIfChanges extends LifecycleObject
{
	/**
	 * Holds at most one target per equal instrument, since applyChange, the only adder, removes
	 * the earlier one first.
	 */
	private ObjectList<InstrumentTarget> changes;
	/**
	 * Group scopes in the order they were recorded; applyScope appends new ones at the end.
	 */
	private ObjectList<ChangeScope> appliedChanges;
	
	
	public WhatIfChanges()
	{
		this.changes = new ObjectList<InstrumentTarget>();
		this.appliedChanges = new ObjectList<ChangeScope>();
	}
	
	@Override public void release()
	{
		if (this.isReleased())
			return;
		
		this.changes.release();
		this.appliedChanges.release();
		
		super.release();
	}
	
	public void addPriceChange(String group, ObjectListView<Contract> instruments, double percent)
	{
		this.applyScope(new GroupPricePercentScope(group, percent), instruments);
	}
	
	public void addPriceDeviation(String group, ObjectListView<Contract> instruments, int tickDeviation)
	{
		this.applyScope(new GroupPriceDeviationScope(group, tickDeviation), instruments);
	}
	
	public void addPriceReset(String group, ObjectListView<Contract> instruments)
	{
		this.applyScope(new GroupPriceResetScope(group), instruments);
	}
	
	public void addVolatilityChange(String group, ObjectListView<ContractDetails> options, double percent)
	{
		GroupVolatilityPercentScope scope = new GroupVolatilityPercentScope(group, percent);
		ObjectList<Contract> instruments = OptionFilter.getInstance().asInstruments(options);
		
		this.applyScope(scope, instruments.getView());
		instruments.release();
	}
	
	public void addVolatilityReset(String group, ObjectListView<ContractDetails> options)
	{
		GroupVolatilityResetScope scope = new GroupVolatilityResetScope(group);
		ObjectList<Contract> instruments = OptionFilter.getInstance().asInstruments(options);
		
		this.applyScope(scope, instruments.getView());
		instruments.release();
	}
	
	public void addInstrumentPriceChange(Contract instrument, double percent)
	{
		this.applyChange(new InstrumentPriceAtTarget(instrument, percent));
	}
	
	public void addInstrumentPriceAt(Contract instrument, double percent)
	{
		this.applyChange(new InstrumentPricePercentTarget(instrument, percent));		
	}
	
	public void addInstrumentDeviation(Contract instrument, int deviation)
	{
		this.applyChange(new InstrumentPriceDeviationTarget(instrument, deviation));		
	}
	
	public void addInstrumentReset(Contract instrument)
	{
		this.applyChange(new InstrumentPriceResetTarget(instrument));
	}
	
	public void addOptionVolatilityChange(ContractDetails option, double percent)
	{
		this.applyChange(new OptionVolatilityAtTarget(option, percent));
	}
	
	public void addOptionVolatilityAt(ContractDetails option, double percent)
	{
		this.applyChange(new OptionVolatilityPercentTarget(option, percent));
	}
	
	public void addOptionVolatilityReset(ContractDetails option)
	{
		this.applyChange(new OptionVolatilityResetTarget(option));
	}
	
	public ObjectListView<InstrumentTarget> getChanges()
	{
		return (this.changes.getView());
	}
	
	public ObjectListView<ChangeScope> getAppliedChanges()
	{
		return (this.appliedChanges.getView());
	}
	
	// replaces any earlier change on the same instrument
	private void applyChange(InstrumentTarget change)
	{
		// Same lock as the first phase of applyScope, so a replace and a group strip never
		// interleave.
		synchronized (this.changes)
		{
			// Scans from the end and stops at the first hit, which the one-per-instrument rule
			// makes the only hit. With [A reset, B percent], a new A deviation gives [B percent, A
			// deviation].
			for (int i = this.changes.size() - 1; i >= 0; --i)
			{
				InstrumentTarget ii = this.changes.get(i);
				
				if (ii.getInstrument().equals(change.getInstrument()))
				{
					this.changes.removeRange(i, 1);
					break;
				}
			}
			
			this.changes.add(change);
		}
	}
	
	
	private void applyScope(ChangeScope scope, ObjectListView<Contract> instruments)
	{
		// a group change overrides the single instrument changes it covers
		synchronized (this.changes)
		{
			for (Contract c : instruments)
			{
				// Nothing left to strip, so the remaining contracts need no scan.
				if (this.changes.size() == 0)
					break;
				
				for (int i = this.changes.size() - 1; i >= 0; --i)
				{
					InstrumentTarget ii = this.changes.get(i);
					
					// Only targets of the scope's kind go: a price group scope leaves an option
					// volatility target on the same contract in place.
					if (scope.matchesInstrument(ii) && ii.getInstrument().equals(c))
					{
						this.changes.removeRange(i, 1);
						break;
					}
				}
			}
		}
		
		synchronized (this.appliedChanges)
		{
			// Iterating backwards keeps unvisited indexes valid while removing. Drops earlier
			// scopes of the same kind whose names begin with this one's: applying price 'energy'
			// removes 'energy' and 'energy.oil' price scopes but keeps 'metals' and volatility
			// scopes.
			for (int i = this.appliedChanges.size() - 1; i >= 0; --i)
			{
				if (scope.matchesScope(this.appliedChanges.get(i)))
					this.appliedChanges.removeRange(i, 1);
			}
			
			// a reset is only recorded while a wider applied scope still covers it
			boolean canApply = true;
			if (scope instanceof GroupPriceResetScope || scope instanceof GroupVolatilityResetScope)
			{
				canApply = false;
				
				for (int i = this.appliedChanges.size() - 2; i >= 0; --i)
				{
					// canApply turns true only at an examined earlier scope of the same kind whose
					// name is a prefix of the reset's name.
					if (this.appliedChanges.get(i).matchesScope(scope))
					{
						canApply = true;
						break;
					}
				}
			}
			
			if (canApply)
				this.appliedChanges.add(scope);
		}		
	}
}
