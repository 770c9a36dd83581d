package CVS.q.q.depthofmarket;

import CVS.order.Side;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Opens the scale-in limit dialog for the clicked side and price on the event thread.
 */
class ScaleInLimitTask extends RunnableTask {
	final DomTable owner;
	final Side side;
	final double price;

	ScaleInLimitTask(DomTable owner, Side side, double price)
	{
		this.owner = Objects.requireNonNull(owner);
		this.side = side;
		this.price = price;
	}

	@Override
	protected void execute() {
		owner.showScaleInLimitDialog(side, price);
	}
}
