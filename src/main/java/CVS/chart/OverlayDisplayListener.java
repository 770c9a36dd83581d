package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Repaints the preferences panel's chart preview when a property of an overlay's view changes.
 */
class OverlayDisplayListener implements PropertyListener {
	final ChartPreferencesPanel panel;

	OverlayDisplayListener(ChartPreferencesPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void propertyChanged(Property property) {
		panel.onPreviewChanged(property);
	}
}
