/*
 * Enables the owner's minutes editor and its label only while the "monitor_for_each" check is
 * selected, and ignores every other check name, including null.
 */
package CVS.alarm;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class MonitorCheckListener implements CheckListener {
	final AlarmEditorPanel owner;

	MonitorCheckListener(AlarmEditorPanel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void checkPerformed(String name, boolean value) {
		if (name == null) {
			return;
		}
		if (name.equals("monitor_for_each")) {
			// The owner's check box state is used rather than the value argument.
			if (this.owner.monitorForEach.isSelected()) {
				this.owner.minutesEditor.setEnabled(true);
				this.owner.minutesLabel.setEnabled(true);
			} else {
				this.owner.minutesEditor.setEnabled(false);
				this.owner.minutesLabel.setEnabled(false);
			}
		}
	}
}
