/*
 * Group price scope carrying a percentage; addPriceChange in WhatIfChanges creates it, and
 * toString prints it with a percent sign.
 */
package CVS.whatif.changes;

public class GroupPricePercentScope extends GroupPriceScope
{
	private double percent;
	
	public GroupPricePercentScope(String name, double percent)
	{
		super(name);
		
		this.percent = percent;
	}
	
	public double getPercent()
	{
		return (this.percent);
	}
	
	@Override
	public String toString()
	{
		return ("group[" + this.getName() + "] change price with " + this.percent + "%");
	}
}
