/*
 * Task that calls saveSettings on the given HubSettings, so that method runs again away from the
 * event thread.
 */
package CVS.Hub;

import CVS.util.RunnableTask;

import java.util.Objects;

class SaveSettingsTask extends RunnableTask {
	
	final HubSettings hubSettings;
	
	SaveSettingsTask(HubSettings aSettings) {
		super();
		
		this.hubSettings = Objects.requireNonNull(aSettings);
	}

	@Override
	protected void execute() {
		hubSettings.saveSettings();
	}
	
}
