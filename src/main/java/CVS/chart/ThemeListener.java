package CVS.chart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Lays out and repaints the preferences panel once its tabs have taken a new look and feel.
 */
class ThemeListener implements PropertyChangeListener {
	final ChartPreferencesPanel panel;

	ThemeListener(ChartPreferencesPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		panel.revalidate();
		panel.repaint();
	}
}
