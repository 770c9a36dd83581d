/*
 * Worker that polls every 10 ms until the options view has a current level or is disposed, then
 * applies the requested bid/ask greek side mode.
 */
package CVS.ui.options;

import CVS.quotes.BidAskMode;
import CVS.util.WorkerThread;

import java.util.Objects;

class WaitAndLoadTask extends WorkerThread
{
	final BidAskMode mode;
	final OptionsView owner;

	WaitAndLoadTask(OptionsView optionsView, String name, BidAskMode mode)
	{
		super(name);
		this.mode = mode;

		Objects.requireNonNull(optionsView);
		this.owner = optionsView;
	}

	@Override
	public void doWork()
	{
		while (owner.currentLevel == null && !owner.disposed)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (Throwable e)
			{
				// An interrupt or any other error ends the wait early, and the mode is still
				// applied.
				break;
			}
		}
		owner.setGreekSideFlag(mode);
	}
}
