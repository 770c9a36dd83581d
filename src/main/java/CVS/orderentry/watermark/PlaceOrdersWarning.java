/*
 * Shows an error-level message with the OrderEntry cannot-place-orders text over the active
 * window, then destroys it. FrameManager.canPlaceOrders posts it through SwingUtils.invokeLater,
 * and the manager argument is only null-checked.
 */
package CVS.orderentry.watermark;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class PlaceOrdersWarning extends RunnableTask
{
	PlaceOrdersWarning(FrameManager p_manager)
	{
		super();
		Objects.requireNonNull(p_manager);
	}

	@Override
	protected void execute()
	{
		MessageWindow warn = new MessageWindow(Messages.getMessage("OrderEntry", "id_wi_warning_cannot_place_orders"), MessageWindow.errorLevel);
		warn.buildContent(CVSApplication.getInstance().getActiveWindow2(), true);
		warn.destroy();
	}
}
