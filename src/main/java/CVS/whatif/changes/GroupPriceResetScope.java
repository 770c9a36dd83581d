/*
 * Group price scope carrying no value, created by addPriceReset in WhatIfChanges.
 */
package CVS.whatif.changes;

public class GroupPriceResetScope extends GroupPriceScope
{
	public GroupPriceResetScope(String name)
	{
		super(name);
	}
	
	@Override
	public String toString()
	{
		return ("group[" + this.getName() + "] reset price");
	}
}
