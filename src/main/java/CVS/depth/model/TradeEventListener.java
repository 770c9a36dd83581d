/*
 * Turns quote updates into level-change signals for a DepthDispatcher. onUnderlyingUpdated marks
 * levels changed only when the updated field names include "ls" or "st", and the per-row insert,
 * replace and delete callbacks do nothing. After release the dispatcher reference is null and
 * updates are ignored.
 */
package CVS.depth.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

class TradeEventListener extends LifecycleObject implements SyntheticQuoteListener
{
	private DepthDispatcher model;

	/**
	 * Constructor.
	 */
	public TradeEventListener(DepthDispatcher model) {
		this.model = model;
	}

	@Override
	public void release()
	{
		if (isReleased2())
		{
			return;
		}

		this.model = null;
		super.release();
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel quote, ObjectListView fields)
	{
		// just notify the "dispatcher" that levels have changed
		if (fields.indexOf("ls") >= 0 || fields.indexOf("st") >= 0)
		{
			// Copied to a local so the null check and the call use the same reference.
			DepthDispatcher model = this.model;
			if (model != null)
			{
				model.markLevelsChanged();
			}
		}
	}

	@Override
	public void onFieldDeleted(QuoteModel quote, String fieldName, double oldValue, long updateTimestamp, int rowNumber)
	{
		// Do Nothing
	}

	@Override
	public void onFieldInserted(QuoteModel quote, String fieldName, double newValue, long updateTimestamp, int rowNumber)
	{
		// Do Nothing
	}

	@Override
	public void onFieldReplaced(QuoteModel quote, String fieldName, double oldValue, double newValue, long updateTimestamp, int rowNumber)
	{
		// Do Nothing
	}
}
