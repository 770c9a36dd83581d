/*
 * Value listener whose set and cleared callbacks ignore every event; the owner panel is only
 * null-checked and is not kept.
 */
package CVS.quotes.monitor;

import java.util.Objects;

/**
 * Simple NoOp implementation of value listener
 *
 */
class NoOpListener implements ValueListener {
	
	NoOpListener(QuoteMonitorPanel owner)
	{
		Objects.requireNonNull(owner);
	}

	@Override
	public void onValueSet(QuoteModel row, int column) {}
	@Override
	public void onValueCleared(QuoteModel row, int column) {}
}
