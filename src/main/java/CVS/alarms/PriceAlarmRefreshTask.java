/*
 * Task that PriceAlarm.onPriceUpdate passes to SwingUtils.invokeNowOrLater in box mode: it puts
 * the hit price into the dialog, refreshes it, then shows it through setRunning(false).
 */
package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

class PriceAlarmRefreshTask extends RunnableTask {

	private String priceText;
	final PriceAlarm alarm;

	public PriceAlarmRefreshTask(PriceAlarm pricealarm1, String s) {
		Objects.requireNonNull(pricealarm1);
		alarm = pricealarm1;
		priceText = s;
	}

	@Override
	public void execute() {
		AlarmDialog alarmdialog = alarm.getDialog();
		alarmdialog.setAlarmText(priceText);
		alarmdialog.refresh();
		alarm.setRunning(false);
	}
}
