package CVS.chart;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Enables or disables the order entry plug-in's controls with the "Enable Plugin" checkbox.
 */
class EnablePluginListener implements ChangeListener {
	final ChartPreferencesPanel panel;

	EnablePluginListener(ChartPreferencesPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		panel.setEnabledState(panel.enablePluginCheckBox.isSelected());
	}
}
