/*
 * Forwards the close button's action command to the panel, which closes the popup only for the
 * "Close" command.
 */
package CVS.alarms;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class CloseButtonListener2 implements StringActionListener {

	final TradeSizeAlarmPanel panel;

	CloseButtonListener2(TradeSizeAlarmPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void actionPerformed(String command) {
		panel.handleAction(command);
	}

}
