/*
 * Keeps the panel's offset editor enabled only while the synchronize-timestamps box is unchecked,
 * by inverting each check event.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class OffsetToggleListener implements CheckListener {

	final ChartImportPanel2 panel;
	
	OffsetToggleListener(ChartImportPanel2 panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}
	
	@Override
	public void checkPerformed(String text, boolean selected) {
		panel.offsetField.setEnabled(!selected);
	}
	
}
