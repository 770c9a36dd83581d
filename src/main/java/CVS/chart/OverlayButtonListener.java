package CVS.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the add and remove overlay buttons' commands to the preferences panel.
 */
class OverlayButtonListener implements ActionListener {
	final ChartPreferencesPanel panel;

	OverlayButtonListener(ChartPreferencesPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.onCommand(e.getActionCommand());
	}
}
