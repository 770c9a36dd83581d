package CVS.alarms;

import java.util.Objects;

/**
 * Keeps the alarm panel in step with the manager: a removed alarm leaves the panel's tables, and
 * the Remove and Edit buttons follow the selection after each change.
 */
class MuteListener implements AlarmChangeListener {
	final AlarmPanel panel;

	MuteListener(AlarmPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void onAlarmAdded(EmailNotification notification) {
		panel.stateChanged(null);
	}

	@Override
	public void onAlarmRemoved(EmailNotification notification) {
		if (notification instanceof TimeAlarm)
			panel.setTimeAlarmData((TimeAlarm) notification);
		else
			panel.updateQuotesAlarm(notification);
		panel.stateChanged(null);
	}
}
