/*
 * Group price scope carrying an integer deviation; WhatIfChanges.addPriceDeviation builds it, and
 * toString reports the group name and deviation.
 */
package CVS.whatif.changes;

public class GroupPriceDeviationScope extends GroupPriceScope
{
	private int deviation;
	
	
	public GroupPriceDeviationScope(String name, int deviation)
	{
		super(name);
		
		this.deviation = deviation;
	}
	
	public int getDeviation()
	{
		return (this.deviation);
	}
	
	@Override
	public String toString()
	{
		return ("group[" + this.getName() + "] deviate price with " + this.deviation);
	}
}
