package CVS.alarms;

import CVS.util.TimerTask;

import java.util.Objects;

/**
 * Internal ticker that receives the timer callback of a price alarm.
 */


class PriceAlarmTicker extends TimerTask {

	final PriceAlarm alarm;

	PriceAlarmTicker(PriceAlarm pricealarm1) {
		Objects.requireNonNull(pricealarm1);
		alarm = pricealarm1;
	}

	/**
	 * Runs every 5000 ms. Only with a dialog, runs alternate between updating it and re-arming.
	 */
	@Override
	public void execute() {
		if (alarm.active) {
			if (!alarm.hasDialog()) {
				return;
			}
			alarm.getDialog().refresh();
			alarm.active = false;
		}
		else {
			alarm.active = true;
		}
	}
}
