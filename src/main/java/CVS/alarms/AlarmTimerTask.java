/*
 * Timer callback that flips the alarm's pulse flag on each tick and, on alternate ticks, brings
 * the alarm's popup to the front if one exists.
 */
package CVS.alarms;

import CVS.util.ScheduledTask;

import java.util.Objects;

class AlarmTimerTask extends ScheduledTask {
	final TradeSizeAlarm alarm;

	AlarmTimerTask(TradeSizeAlarm alarm) {
		super();
		Objects.requireNonNull(alarm);
		this.alarm = alarm;
	}

	@Override
	public void execute() {
		if (alarm.pulseOn) {
			if (!alarm.hasPanel())
				return;
			alarm.getPanel().bringToFront();
			alarm.pulseOn = false;
		} else {
			alarm.pulseOn = true;
		}
	}
}
