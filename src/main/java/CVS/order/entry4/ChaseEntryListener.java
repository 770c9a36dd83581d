package CVS.order.entry4;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

/**
 * Refresh the quote subscription on updates of the activation ticks field.
 */
class ChaseEntryListener implements UpdateListener
{
	final ChaseOrderEditor editor;

	ChaseEntryListener(ChaseOrderEditor owner)
	{
		this.editor = owner;
	}

	@Override
	public void onUpdate(PriceEditor field, String text, String value)
	{
	}

	@Override
	public void onUpdate(PriceEditor field, String text)
	{
		// Every update of the activation ticks re-applies the current quote, so the market text
		// reflects the new tick count.
		editor.updateQuoteSubscription();
	}
}
