/*
 * Scheduled task that flushes the table model's cell highlights, but only while the model is in
 * FORE text-layer mode; in any other mode it does nothing.
 */
package CVS.quotes.monitor;

import CVS.cache.TextLayer;

import java.util.Objects;

class ForeRefreshTask extends CVS.util.ScheduledTask {
	
	final QuoteTableModel owner;
	
	ForeRefreshTask(QuoteTableModel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void execute() {
		if (owner.getMode() == TextLayer.FORE) {
			owner.cellHighlights.flush();
		}
	}
}
