/*
 * Watches value changes on the VWAP contingency editor. Only a change named buy_sell makes the
 * editor refresh its quote subscription; boolean and string changes are ignored.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;

/**
 * Monitor quote subscription change on buy/sell change.
 */
class BuySellChangeListener implements ValueListener
{
	BuySellChangeListener(VWAPContingencyEditor owner)
	{
		this.editor = owner;
	}

	@Override
	public void putBoolean(String name, boolean value)
	{
	}

	@Override
	public void putObject(String name, Object value)
	{
		if ("buy_sell".equals(name))
		{
			editor.updateQuoteSubscription();
		}
	}

	@Override
	public void putString(String name, String value)
	{
	}

	final VWAPContingencyEditor editor; 
}
