package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Passes the wicks checkbox's command to the preferences panel.
 */
class WicksListener implements CheckListener {
	final ChartPreferencesPanel panel;

	WicksListener(ChartPreferencesPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void checkPerformed(String aMessage, boolean aSelected) {
		panel.onCommand(aMessage);
	}
}
