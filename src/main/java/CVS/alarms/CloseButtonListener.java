package CVS.alarms;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the close button's command to the time alarm panel.
 */
class CloseButtonListener implements StringActionListener {

	final TimeAlarmPanel panel;

	CloseButtonListener(TimeAlarmPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void actionPerformed(String command) {
		panel.handleButton(command);
	}

}
