/*
 * Rebuilds the popup's components from scratch and lays them out again, used when the message
 * label must be added after construction.
 */
package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildPanelTask extends RunnableTask {

	final TradeSizeAlarmPanel panel;

	RebuildPanelTask(TradeSizeAlarmPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void execute() {
		panel.removeAll();
		panel.buildContent();
		panel.validate();
		panel.onAction();
	}
}
