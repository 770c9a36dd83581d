package CVS.orderchart;

import CVS.tabs.ListenableComboBox;
import CVS.tabs.SelectionListener;

import java.util.Objects;

/**
 * Selections in the panel's group and account combos: a newly selected group refills the
 * account combo with that group's accounts.
 */
class GroupComboListener implements SelectionListener {
	final TradingPanel panel;

	GroupComboListener(TradingPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void selectionChanged(ListenableComboBox source, Object selection) {
		panel.onComboSelection(source, selection);
	}
}
