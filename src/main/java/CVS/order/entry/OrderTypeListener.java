/*
 * Keeps the stop-limit gap field in step with the order-type combo: when the combo reports a
 * change, the selected text is parsed and the gap field is enabled only for stop-with-limit types.
 */
package CVS.order.entry;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.OrderType;

import java.util.Objects;

class OrderTypeListener implements ValueListener
{
	final OrderEntryPanel2 owner;
	
	OrderTypeListener(OrderEntryPanel2 owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void putObject(String name, Object value)
	{
		// Matches the name given to the combo when OrderEntryPanel2 creates it; other names are
		// ignored.
		if (name.equals("orderTypeCombo"))
		{
			OrderType type = OrderEntrySettings.parseOrderType((String)owner.orderTypeCombo.getSelectedItem());
		
			owner.stopLimitGapField.setEnabled(CVS.order.text.OrderEntryUtilities.isStopWithLimitType(type));
		}
	}
	
	@Override public void putString(String n, String v){}
	@Override public void putBoolean(String n, boolean v){}
}
