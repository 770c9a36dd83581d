/*
 * A task whose execution recenters the price column of the given, non-null ladder.
 */
package CVS.ladder.view2;

import java.util.Objects;

import CVS.util.RunnableTask;

class RedrawTask extends RunnableTask
{
	final PriceLadderPane ladder;

	/**
	 * Constructor.
	 */
	RedrawTask (PriceLadderPane ladder) {
		super();

		Objects.requireNonNull(ladder);
		this.ladder = ladder;
	}

	@Override
	public void execute()
	{
		this.ladder.centerPriceColumn();
	}
}
