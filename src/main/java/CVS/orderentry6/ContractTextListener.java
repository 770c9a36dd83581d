/*
 * Refreshes the panel's enabled controls on each edit, so Apply tracks whether the field is empty.
 */
package CVS.orderentry6;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ContractTextListener implements StringActionListener {

    final OrderEntryPanel panel;

	ContractTextListener(OrderEntryPanel panel) {
		Objects.requireNonNull(panel);
		
		this.panel = panel;

    }

	@Override
	public void actionPerformed(String command) {
        panel.updateEnabledState();
	}
}
