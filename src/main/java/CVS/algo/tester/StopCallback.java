package CVS.algo.tester;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * The callback for when the algorithm stops
 * 
 * 
 */
class StopCallback extends RunnableTask
{
	//the owner
	final TesterFrame owner;

	/**
	 * Create the callback
	 * @param f The owner frame
	 */
	StopCallback(TesterFrame f)
	{
		Objects.requireNonNull(f);

		owner = f;

	}

	/**
	 * Called when the algorithm stops the execution
	 */
	@Override
	protected void execute()
	{
		// Start and stop always end up in opposite states.
		owner.startButton.setEnabled(true);
		owner.stopButton.setEnabled(false);

	}

}
