/*
 * Background wait dialog that publishes one workspace item to the hub. doWork saves the item's
 * settings, captures a screenshot by subject type, zips the result and sends the staged item to
 * the hub server. A reply with a stageItemId opens the hub frame on that item; anything else shows
 * a failure message. The temp folder is cleared on both success and failure.
 */
package CVS.Hub;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.Hub.settings.HubHttpClient;
import CVS.Hub.settings.HubResourceType;
import CVS.Hub.settings.ScreenshotCapturer;
import CVS.Hub.settings.SettingsHandler;
import CVS.i18n.Messages;
import CVS.json.JsNode;
import CVS.quotes.IntListener;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.xml.XmlNode;

import java.awt.GraphicsConfiguration;
import java.util.Objects;

class PublishDialog extends WaitingThread implements IntListener {
	private XmlNode subject;
	private HubHttpClient hubClient;

	public PublishDialog(HubPublisher publisher, GraphicsConfiguration graphicsConfig, XmlNode subject) {
		super(graphicsConfig, Messages.getMessage("General", "load_settings_message") + "...");
		this.subject = subject;
		this.hubClient = new HubHttpClient();
	}

	@Override
	public void doWork() {
		// A null subject is reported to the user, and nothing is saved or sent.
		if (subject == null) {
			showMessage(Messages.getMessage("General", "id_publish_action_failed"));
			return;
		}
		setMessage(Messages.getMessage("General", "id_start_publishing_message"));
		// A missing subject_type attribute makes the comparisons below throw, which ends in the
		// catch and shows the failure message.
		String subjectType = subject.getAttribute("subject_type");
		SettingsHandler settingsHandler = SettingsHandler.getInstance();
		ScreenshotCapturer screenshotCapturer = ScreenshotCapturer.getInstance();
		settingsHandler.setWorkspaceNode(subject);
		try {
			if (subjectType.equalsIgnoreCase(HubResourceType.WORKSPACE.getLabel())) {
				setMessage(Messages.getMessage("General", "id_saving_workspace_settings"));
				settingsHandler.saveWorkspace();

				screenshotCapturer.captureWorkspace(subject);
			} else if (subjectType.equalsIgnoreCase(HubResourceType.INDICATOR.getLabel())) {
				setMessage(Messages.getMessage("General", "id_saving_indicator_settings"));
				settingsHandler.saveIndicatorSettings();

				screenshotCapturer.captureFrame(subject);
			} else if (subjectType.equalsIgnoreCase(HubResourceType.FRAME.getLabel())) {
				setMessage(Messages.getMessage("General", "id_saving_frame_settings"));
				settingsHandler.saveFrameSettings();

				screenshotCapturer.captureFrame(subject);
			}
			settingsHandler.zipSettings();
			JsNode stagingItem = settingsHandler.getStagedItemNode();
			setMessage(Messages.getMessage("General", "id_send_data_to_hub_server_message"));
			JsNode serverResponse = hubClient.sendStageItem(stagingItem);
			if (Objects.nonNull(serverResponse)) {
				String stageItemId = serverResponse.getValue("stageItemId");
				if (stageItemId != null)
					new SubjectDisplayer(stageItemId).display();
				else {
					// The server message is used only when status is error, in any case; otherwise
					// the log says Unknown error. Example: status ERROR with message m logs m.
					String errorMsg = null;
					String status = serverResponse.getValue("status");
					if (status != null && status.equalsIgnoreCase("error")) {
						errorMsg = serverResponse.getValue("message");
					}
					if (errorMsg == null) {
						errorMsg = "Unknown error";
					}
					HubLogger.logWarning("event: Publishing failed with the error: " + errorMsg);
					showMessage(Messages.getMessage("General", "id_publish_action_failed"));
				}
			} else {
				showMessage(Messages.getMessage("General", "id_publish_action_failed"));
			}
			settingsHandler.clearTempFolder();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "save settings at logout");
			showMessage(Messages.getMessage("General", "id_publish_action_failed"));
			// Cleanup has its own try so that a failure there is reported and does not escape
			// doWork.
			try {
				settingsHandler.clearTempFolder();
			} catch (Throwable t2) {
				ErrorReporter.report(t2, getClass(), "clear temp folder");
			}
		}
	}

	@Override
	public void onTick(int callCount) {
	}

	/**
	 * Callable from any thread. Off the event thread it re-posts itself through ShowErrorTask and
	 * returns at once; on it, it shows the popup over the active window and destroys the window
	 * right after the show call.
	 */
	final void showMessage(String message) {
		if (!ThreadSupport.isOnEventThread()) {
			ThreadSupport.invokeLater(new ShowErrorTask(PublishDialog.this, message));
			return;
		}
		MessageWindow window = new MessageWindow(message);
		window.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
		window.destroy();
	}
}
