package load.descriptors;

import CVS.contract.Contract;
import CVS.chart.ChartDescriptor;
import CVS.chart.PFChartSpec;
import CVS.chart.SpreadDescriptor;

/**
 * Holds the target/parent information for an arming mechanism.
 */
public class TargetDescriptor
extends Descriptor
{
	/** Pulse Target or child target. */
	private ChartDescriptor item;
	
	/** Entry in Charts Panel */
	private PFChartSpec entry;
	
	/** Group in chart panel. */
	private SpreadDescriptor group;


	/**
	 * Constructor.
	 * 
	 * @param item  Pulse target (can be a list/model inside a chart or a child).
	 */
	public TargetDescriptor(ChartDescriptor item)
	{
		// Each constructor sets exactly one of item, entry or group. The other two stay null.
		this.item = item;
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param entry  Entry in charts panel.
	 */
	public TargetDescriptor(PFChartSpec entry)
	{
		this.entry = entry;
	}
	
	
	/**
	 * Constructor.
	 * 
	 * @param group  List/model inside a chart group.
	 */
	public TargetDescriptor(SpreadDescriptor group)
	{
		this.group = group;
	}
	

	/**
	 * Target descriptor.
	 * 
	 * @return Descriptor item.
	 */
	public ChartDescriptor getItem()
	{
		return this.item;
	}
	
	
	/**
	 * Entry data reference.
	 * 
	 * @return Entry data.
	 */
	public PFChartSpec getEntry()
	{
		return this.entry;
	}
	
	
	/**
	 * Group descriptor.
	 * 
	 * @return  Spread descriptor.
	 */
	public SpreadDescriptor getGroup()
	{
		return this.group;
	}
	

	/**
	 * Derives a new target for the contract's name from whichever field is set. Returns null when
	 * none is set. The contract must not be null.
	 */
	public TargetDescriptor resolve(Contract contract)
	{
		String formula = contract.getName();
		if(item != null)
		{
			ChartDescriptor cd = item.withContract(formula);
			return new TargetDescriptor(cd);
		}
		else if(entry != null)
		{
			PFChartSpec ed = entry.getChild(formula);
			return new TargetDescriptor(ed);
		}
		else if(group != null)
		{
			SpreadDescriptor sd = group.withFormula(formula);
			return new TargetDescriptor(sd);
		}
		
		return null;
	}
	

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof TargetDescriptor)
		{
			TargetDescriptor obj2 = (TargetDescriptor)o;
			// Only this side's first non-null field is compared. When all three fields are null,
			// equality falls back to identity.
			if(this.item != null)
			{
				return this.item.equals(obj2.item);
			}
			else if(this.entry != null)
			{
				return this.entry.equals(obj2.entry);
			}
			else if(this.group != null)
			{
				return this.group.equals(obj2.group);
			}
		}
		
		return super.equals(o);
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;

		int result = 1;
		// All three fields are hashed, although at most one of them is non-null.
		result = prime * result + ((entry == null) ? 0 : entry.hashCode());
		result = prime * result + ((item == null) ? 0 : item.hashCode());
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		
		return result;
	}
}
