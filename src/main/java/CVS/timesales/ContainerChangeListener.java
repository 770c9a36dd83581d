package CVS.timesales;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keys typed anywhere in the preferences panel: Enter applies, Escape cancels.
 */
class ContainerChangeListener extends KeyListenerAdapter {
	final TimeSalesPreferencesPanel panel;

	ContainerChangeListener(TimeSalesPreferencesPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void handlePressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			panel.handleAction("Apply");
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			panel.handleAction("Cancel");
		}
	}
}
