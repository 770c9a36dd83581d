/*
 * Combo box entry wrapping a strategy type. Its label is the type's description, read once when
 * the entry is built.
 */
package CVS.contractview;

import CVS.contract.StrategyType;

import java.util.Objects;

class StrategyItem {

	//////////////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES
	
	private String label;
	private StrategyType strategy;

	public StrategyItem(LegFilterPanel thepanel, StrategyType item)
	{
		super();

		Objects.requireNonNull(thepanel);

		strategy = item;
		label = item.getDescription();
	}

	@Override
	public String toString ()
	{
		return label;
	}

	public StrategyType getStrategy()
	{
		return strategy;
	}

}
