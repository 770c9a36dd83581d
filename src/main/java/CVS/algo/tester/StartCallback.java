package CVS.algo.tester;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * The callback for when the algorithm starts
 * 
 * 
 */
class StartCallback extends RunnableTask
{
	//the owner
	final TesterFrame owner;

	/**
	 * Create the callback
	 * @param f The owner frame
	 */
	StartCallback(TesterFrame f)
	{
		Objects.requireNonNull(f);

		owner = f;

	}

	/**
	 * Called when the algorithm starts
	 */
	@Override
	protected void execute()
	{
		// Start and stop always end up in opposite states.
		owner.startButton.setEnabled(false);
		owner.stopButton.setEnabled(true);

	}
}
