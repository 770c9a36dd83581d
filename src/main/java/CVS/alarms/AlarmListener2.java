package CVS.alarms;

import java.util.Objects;

/**
 * Enables the panel's Remove and Edit buttons while a row of an alarm table is selected.
 */
class AlarmListener2 implements RowSelectionListener {
	final AlarmPanel panel;

	AlarmListener2(AlarmPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void onRowSelected(int row) {
		panel.updateButtonStates(row);
	}
}
