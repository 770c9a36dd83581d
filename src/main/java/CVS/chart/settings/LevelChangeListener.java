package CVS.chart.settings;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.PriceEditor;
import CVS.properties.Property;

import java.util.Objects;

/**
 * Hears the entry, target and stop price editors of a PositionSettingsPanel (each fires its
 * property name) and keeps the other prices consistent with the edited one. A level typed on the
 * wrong side of the entry is reset to the distance the level had from the entry.
 */
class LevelChangeListener implements StringActionListener {

	final PositionSettingsPanel panel;

	LevelChangeListener(PositionSettingsPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void actionPerformed(String name) {
		if (panel.properties == null) {
			return;
		}
		Property edited = (Property) panel.properties.get(name);
		Property entry = (Property) panel.properties.get("Entry Price");
		if (edited == null || entry == null) {
			return;
		}
		PriceEditor editor = (PriceEditor) edited.getOrCreateComponent();
		double level = Math.abs(((Double) edited.getValue()).doubleValue() - ((Double) entry.getValue()).doubleValue());
		panel.adjustRelatedLevel(editor, editor.getText(), editor.getCurrencyChar(), level);
	}
}
