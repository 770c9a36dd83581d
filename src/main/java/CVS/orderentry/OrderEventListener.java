package CVS.orderentry;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * The OrderEventListener class forwards quote events to the engine by
 * flagging a pending update.
 *
 */
class OrderEventListener
 implements SyntheticQuoteListener
{
	final VirtualPLEngine engine;
	/**
	 * Wrapper for the order engine.
	 */
	OrderEventListener(VirtualPLEngine engine)
	{
		Objects.requireNonNull(engine);
		this.engine = engine;
	}
	/**
	 * Per-field events are ignored; only whole-quote updates mark the engine.
	 */
	@Override
	public void onFieldInserted(QuoteModel quoteData,String fieldID,double value,long date,int side)
	{
	}
	@Override
	public void onFieldReplaced(QuoteModel quoteData,String fieldID,double value,double newValue,long date,int side)
	{
	}
	@Override
	public void onFieldDeleted(QuoteModel quoteData,String fieldID,double value,long date,int side)
	{
	}
	@Override
	public void onUnderlyingUpdated(QuoteModel quoteData,ObjectListView events)
	{
		// mark that the quote data has changed
		engine.updatePending = true;
	}
}
