package CVS.orderentry.grid;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * The one listener on the grid panel's Send, Park and Clear buttons: hands the button's action
 * string to the panel.
 */
class ColumnPanel implements StringActionListener {

	final OrderGridPanel panel;

	ColumnPanel(OrderGridPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void actionPerformed(String action) {
		panel.dispatchAction(action);
	}
}
