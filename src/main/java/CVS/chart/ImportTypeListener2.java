/*
 * Passes the action string of the primary and overlay radios to the panel's onImportTypeChanged,
 * which sets the import type.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ImportTypeListener2 implements StringActionListener {

	final ChartImportPanel2 panel;
	
	ImportTypeListener2(ChartImportPanel2 panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(String s) {
		panel.onImportTypeChanged(s);
	}
	
}
