/*
 * Routes checkbox changes on the alarm popup to the alarm: the disable box sets the popup flag to
 * its inverse and the mute box sets mute directly. Each branch catches and reports its own errors,
 * so a failure in one still lets the other run.
 */
package CVS.alarms;

import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class CheckBoxListener2 implements ItemListener {

	final TradeSizeAlarmPanel panel;

	CheckBoxListener2(TradeSizeAlarmPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			if (event.getSource() == panel.disableBox) {
				panel.alarm.setSent(!panel.disableBox.isSelected());
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}

		try {
			if (event.getSource() == panel.muteBox) {
				panel.alarm.setFailed(panel.muteBox.isSelected());
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}

}
