/*
 * Shows the alarm popup when run: it builds the panel if needed, puts the trade size into the
 * value label, refreshes the flags, then opens the popup without notify.
 */
package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

class TriggerAlarmTask extends RunnableTask {

	final TradeSizeAlarm outer;

	public TriggerAlarmTask(TradeSizeAlarm alarm,String message) {
		super();
		Objects.requireNonNull(alarm);
		this.outer = alarm;
		this.message = message;
	}

	private String message;

	@Override
	protected void execute() {
		TradeSizeAlarmPanel panel = outer.getPanel();
		panel.setDescriptor(message);
		panel.refreshPanel();
		outer.setRunning(false);
	}
}
