package CVS.timesales;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the preferences panel's button commands to the panel; Enter on an alignment button
 * applies and Escape cancels.
 */
class PreviewTableListener implements StringActionListener, StartStopListener {
	final TimeSalesPreferencesPanel panel;

	PreviewTableListener(TimeSalesPreferencesPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void actionPerformed(String command) {
		panel.handleAction(command);
	}

	@Override
	public void onStart() {
		panel.handleAction("Apply");
	}

	@Override
	public void onStop() {
		panel.handleAction("Cancel");
	}
}
