package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Handles a double click on an order cell again on the event thread.
 */
class DoubleClickTask extends RunnableTask {
	final DomTable owner;
	final int row;
	final int column;

	DoubleClickTask(DomTable owner, int row, int column)
	{
		this.owner = Objects.requireNonNull(owner);
		this.row = row;
		this.column = column;
	}

	@Override
	protected void execute() {
		owner.doubleClickOrder(row, column);
	}
}
