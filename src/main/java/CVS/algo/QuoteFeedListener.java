package CVS.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

/**
 * Forwards the quote feed's field changes and the session monitor's status changes of one
 * algo quote to that quote.
 */
class QuoteFeedListener implements SyntheticQuoteListener, SessionListener
{
	private final Quote owner;

	QuoteFeedListener(Quote owner)
	{
		this.owner = owner;
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names)
	{
		owner.applyUpdate(names);
	}

	@Override
	public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type)
	{
		applyField(field);
	}

	@Override
	public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type)
	{
		applyField(field);
	}

	@Override
	public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type)
	{
		applyField(field);
	}

	private void applyField(String field)
	{
		ObjectList names = new ObjectList(1);
		names.add(field);
		owner.applyUpdate(names.getView());
	}

	// The session monitor has already changed its status: the quote recomputes its own from it.

	@Override
	public void onSuspended()
	{
		owner.applyStatus(owner.computeStatus());
	}

	@Override
	public void onResumed()
	{
		owner.applyStatus(owner.computeStatus());
	}

	@Override
	public void onOpened()
	{
		owner.applyStatus(owner.computeStatus());
	}

	@Override
	public void onClosed()
	{
		owner.applyStatus(owner.computeStatus());
	}
}
