/*
 * Writes a wave degree picked by its display text into the panel's model: putObject finds the
 * degree whose localized name equals the text and stores that degree's enum name under "Degree".
 */
package CVS.chart.settings;

import CVS.chart.gann.WaveDegree;
import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class DegreeListener implements ValueListener {
	final WaveSettingsPanel panel;

	DegreeListener(WaveSettingsPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void putBoolean(String key, boolean booleanValue) {
	}

	@Override
	public void putString(String key, String stringValue) {
	}

	@Override
	public void putObject(String key, Object value) {
		// Used when no localized name matches the chosen text.
		WaveDegree degree = WaveDegree.Subminuette;
		String name = (String) value;

		for (WaveDegree item : WaveDegree.values()) {
			if (item.getLocalizedName().equals(name)) {
				degree = item;
				break;
			}
		}

		panel.getModel().getProperty("Degree").setValue(degree.name());
	}
}
