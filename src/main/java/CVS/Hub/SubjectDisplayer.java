/*
 * Opens the hub window through the triggering manager and asks it to load a staged item. If no
 * window opens, or the pane that opens is not a HubFrame, it logs to the console and stops. Other
 * failures are reported rather than thrown.
 */
package CVS.Hub;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.TriggeringManager;

class SubjectDisplayer {
	private String stageItemId;

	public SubjectDisplayer(String stageItemId) {
		this.stageItemId = stageItemId;
	}

	public void display() {
		try {
			ConsoleLogger.println("HUB - display the published subject");
			AbstractContentPane hubFrame = TriggeringManager.getInstance().openWindow("QST Hub");
			if (hubFrame == null) {
				ConsoleLogger.println("HUB - failed to trigger the hub frame");
				return;
			} else if (!(hubFrame instanceof HubFrame)) {
				ConsoleLogger.println("HUB - the triggered framae is not the hub one");
				return;
			}
			((HubFrame) hubFrame).scheduleSubjectLoad(stageItemId);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "HUB - display the published subject");
		}
	}

}
