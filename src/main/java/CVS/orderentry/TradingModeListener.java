/*
 * Watches setting changes and maps the Paper Trading value onto the controller's trading mode.
 */
package CVS.orderentry;

import CVS.order.TradingMode;
import CVS.properties.PropertyListener;
import CVS.properties.Property;

import java.util.Objects;

class TradingModeListener implements PropertyListener
{
	final OrderEntryController controller;

	TradingModeListener(final OrderEntryController orderentrycontroller)
	{
		controller = Objects.requireNonNull(orderentrycontroller);
	}

	@Override
	public void propertyChanged(final Property property)
	{
		// check for the paper trading setting
		if(property.getName().equals("Paper Trading"))
		{
			// True selects PAPER and false selects LIVE; setTradingMode ignores a mode that is
			// already current.
			controller.setTradingMode(((Boolean)property.getValue()).booleanValue() ? TradingMode.PAPER : TradingMode.LIVE);
		}
	}
}
