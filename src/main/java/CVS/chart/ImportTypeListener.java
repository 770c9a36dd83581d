/*
 * Forwards each radio button action's string to the owning ChartImportPanel's onImportTypeChanged;
 * the owner must be non-null.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ImportTypeListener implements StringActionListener {

	final ChartImportPanel owner;

	ImportTypeListener(final ChartImportPanel panel) {
		super();
		Objects.requireNonNull(panel);
		owner = panel;
	}

	@Override
	public void actionPerformed(final String type) {
		owner.onImportTypeChanged(type);
	}
} // class ImportTypeListener
