/*
 * Scheduler task whose every run asks its non-null AlgorithmController to advance the algorithm
 * one step.
 */
package CVS.K.algo;

import java.util.Objects;

class AdvanceTask implements Task 
{
	final AlgorithmController controller;
	
	AdvanceTask(AlgorithmController controller)
	{
		super();
		Objects.requireNonNull(controller);
		this.controller = controller;
	}

	@Override
	public void execute()
	{
		this.controller.advance();
	}
}
