/*
 * Swing action that asks the chart area to add an alarm, fired from menus or buttons that take its
 * name, icon, tooltip, mnemonic and accelerator; any error from the call is reported, not thrown.
 */
package CVS.chart;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class AddAlarmAction extends AbstractAction {
	final ChartArea panel;

	public AddAlarmAction(ChartArea panel,
												String name,
												ImageIcon icon,
												String desc,
												Integer mnemonic,
												String id,
												KeyStroke accelerator) {
		super(name, icon);
		Objects.requireNonNull(panel);
		this.panel = panel;
		// The id becomes the event's action command, so it must be "Add Alarm" for actionPerformed
		// to act.
		putValue(ACTION_COMMAND_KEY, id);
		putValue(SHORT_DESCRIPTION, desc);
		putValue(MNEMONIC_KEY, mnemonic);
		putValue(ACCELERATOR_KEY, accelerator);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			String command = e.getActionCommand();
			if(command.equals("Add Alarm")) {
				panel.addAlarm();
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}
}
