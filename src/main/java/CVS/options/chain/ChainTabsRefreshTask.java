/*
 * Task that, when run, removes the owning tab pane's stored change listener, so tab changes stop
 * reaching it after disposal.
 */
package CVS.options.chain;

import CVS.util.RunnableTask;

import java.util.Objects;

class ChainTabsRefreshTask extends RunnableTask
{
	final OptionsChainTabs owner;

	ChainTabsRefreshTask(OptionsChainTabs owner)
	{
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute()
	{
		owner.removeChangeListener(owner.changeListener);
	}
}
