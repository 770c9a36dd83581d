package CVS.options.chain;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hands each tab selection change of the chain tabs to their selection worker.
 */
class TabChangeListener implements ChangeListener
{
	final OptionsChainTabs owner;

	TabChangeListener(OptionsChainTabs owner)
	{
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		owner.submitSelectionChange(e);
	}
}
