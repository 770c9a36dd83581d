package CVS.algo.tester;

import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Reload the data after the API changed
 * 
 * 
 */
class LoadCallback extends LargeOperation
{
	final TesterPanel panel;

	/**
	 * Create the callback to reload the data
	 * 
	 * @param p The owner panel (will stay disabled while the worker prepares
	 *            the data)
	 */
	LoadCallback(TesterPanel p)
	{
		Objects.requireNonNull(p);

		panel = p;
	}

	/**
	 * Disable the load button
	 */
	@Override
	public void prepare()
	{
		// Runs in the prepare step, on the event thread.
		panel.loadButton.setEnabled(false);
	}

	/**
	 * Reload the lists of the panel
	 */
	@Override
	public void doWork()
	{
		// Runs in the doWork step, on the worker thread.
		panel.reloadLists();
	}

	/**
	 * Enable the load button again
	 */
	@Override
	public void complete()
	{
		// The button is enabled again only in the complete step.
		panel.loadButton.setEnabled(true);
	}
}
