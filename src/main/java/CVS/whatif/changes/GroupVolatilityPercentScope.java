/*
 * Group volatility scope carrying a percentage, created by addVolatilityChange in WhatIfChanges;
 * toString prints the group name and the percent.
 */
package CVS.whatif.changes;

public class GroupVolatilityPercentScope extends GroupVolatilityScope
{
	private double percent;
	
	public GroupVolatilityPercentScope(String name, double percent)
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
		return ("group[" + this.getName() + "] change volatility with " + this.percent + "%");
	}
}
