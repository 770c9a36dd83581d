package CVS.chart.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Serves the Diameter and Timeline check boxes and the interval combo of an
 * IntervalSettingsPanel: a diameter arc disables the percent fields of levels two to five, the
 * timeline check box switches the timeline controls, and a new interval adjusts the timeline
 * editors to it.
 */
class ChartSettingsListener implements ActionListener, ItemListener {

	final IntervalSettingsPanel panel;

	ChartSettingsListener(IntervalSettingsPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == panel.diameterCheckBox) {
			boolean percentEnabled = !panel.diameterCheckBox.isSelected();
			panel.levelTwoPercent.setEnabled(percentEnabled);
			panel.levelThreePercent.setEnabled(percentEnabled);
			panel.levelFourPercent.setEnabled(percentEnabled);
			panel.levelFivePercent.setEnabled(percentEnabled);
		}
		else if (e.getSource() == panel.timelineCheckBox) {
			boolean timeline = panel.timelineCheckBox.isSelected();
			panel.timelineStart.setEnabled(timeline);
			panel.timelineEnd.setEnabled(timeline);
			panel.intervalCombo.setEnabled(timeline);
			panel.unitLabel.setEnabled(timeline);
			// The chosen interval decides again whether the end editor applies.
			Object option = panel.intervalCombo.getSelectedItem();
			if (timeline && option instanceof IntervalSettingsPanel.IntervalOption) {
				panel.updateForInterval(((IntervalSettingsPanel.IntervalOption) option).getName());
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED
				&& e.getItem() instanceof IntervalSettingsPanel.IntervalOption) {
			panel.updateForInterval(((IntervalSettingsPanel.IntervalOption) e.getItem()).getName());
		}
	}
}
