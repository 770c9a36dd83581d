/*
 * Group volatility scope carrying no value, created by addVolatilityReset in WhatIfChanges.
 */
package CVS.whatif.changes;

public class GroupVolatilityResetScope extends GroupVolatilityScope
{
	public GroupVolatilityResetScope(String name)
	{
		super(name);
	}
	
	@Override
	public String toString()
	{
		return ("group[" + this.getName() + "] reset volatility");
	}
}
