package CVS.options.chain;

import CVS.contract.OptionContract;

import java.util.Objects;

/**
 * Puts the chain tables into the tabs and selects the tab of the given contract (or the fallback
 * tab when it is null).
 */
class SelectContractTask implements Runnable
{
	final OptionsChainTabs owner;

	final OptionContract selection;

	SelectContractTask(OptionsChainTabs owner, OptionContract selection)
	{
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.selection = selection;
	}

	@Override
	public void run()
	{
		owner.addTabs(selection);
	}
}
