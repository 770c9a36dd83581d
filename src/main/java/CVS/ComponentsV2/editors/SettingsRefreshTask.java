/*
 * Queued task that makes the handler's NumberEditor rebuild its layout, choosing side or stacked
 * buttons from the current setting.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

class SettingsRefreshTask extends RunnableTask {
	final PropertyChangeHandler owner;

	SettingsRefreshTask(PropertyChangeHandler propertyChangeHandler) {
		Objects.requireNonNull(propertyChangeHandler);
		this.owner = propertyChangeHandler;
	}

	@Override
	public void execute() {
		owner.target.rebuildLayout();
	}
}
