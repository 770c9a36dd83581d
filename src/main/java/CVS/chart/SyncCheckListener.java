/*
 * Keeps the owning panel's time offset editor enabled only while timestamp synchronization is
 * unchecked, reacting to every checkbox toggle.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class SyncCheckListener implements CheckListener {

	final ChartImportPanel owner;

	SyncCheckListener(final ChartImportPanel panel) {
		super();
		Objects.requireNonNull(panel);
		owner = panel;
	}

	@Override
	public void checkPerformed(final String name, final boolean checked) {
		owner.offsetField.setEnabled(!checked);
	}
} // class SyncCheckListener
