/*
 * Forwards each resize of a BaseTradingTable to its handleHidden method, which passes the new
 * width to the model.
 */
package CVS.bots.table;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;
import java.util.Objects;

class BaseTableResizeListener extends ComponentListenerAdapter {


	final BaseTradingTable table;

	BaseTableResizeListener(BaseTradingTable t) {
		super();
		this.table = Objects.requireNonNull(t);
	}
	@Override
	public void handleResized(ComponentEvent e) {
		table.handleHidden(e);
	}

}
