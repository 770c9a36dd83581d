/*
 * Static price-list helpers: an order is restricted while it is working or unplaced, and the
 * default width and enabled state are constants.
 */
package CVS.ladder.view;

import app.order.text.OrderStatusHelper;
import CVS.dom.connection.CVSOrder;

public class PriceListUtil {
	public static boolean isRestricted(CVSOrder order) {
		return (OrderStatusHelper.isWorking(order)) || (OrderStatusHelper.isUnplaced(order));
	}

	public static int getDefaultWidth() {
		return 40;
	}

	public static boolean isEnabled() {
		return true;
	}
}
