package CVS.workspace;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.quotes.FileAccess;
import CVS.quotes.IntListener;
import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;
import CVS.indicator.builder.IndicatorBuilderManager;
import CVS.order.log.OrderLogSettings;
import CVS.ui.rules.AutomatedTradingManager;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;

import java.awt.Component;

/**
 * This task is in charge of saving all the settings for the workspace.
 */
class SaveSettingsTask extends WaitingThread implements IntListener {
    // The file access
    private FileAccess fileAccess;
    // The owning workspace
    final WorkspacesFrame owner;

    /**
	 * Constructs the task
	 */
    public SaveSettingsTask(WorkspacesFrame workspace, Component frame,
            boolean autoSaveQ, boolean wallpaperQ) {
        // Use the standard constructor of dialog
        super(frame, Messages.getMessage("General", "save_settings_message") + "...");
        this.owner = workspace;
        // allow logo
        enableLogo();
        // Log the instance creation
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        // Create file access
        this.fileAccess = new FileAccess(autoSaveQ, wallpaperQ);
    }

    /**
	 * Destructor tracking.
	 */
    @Override
	protected void finalize() throws Throwable {
        // Log the release creation
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        // Pairs with onInstanceCreated in the constructor, so InstanceMonitor sees both creation
        // and release.
        super.finalize();
    }

    /**
	 * Saves all the workspace settings
	 */
    @Override
    public void doWork() {
        try {
            // Tell user we're preparing the save
            setMessage(Messages.getMessage("General", "save_settings_prepare_message") + "...");
            // requestSaveSettings runs before any of the file-access saves below.
            owner.saveSettingsOnRequest();
            // Save the settings using file access at server level
            ServerAPI.getInstance().saveSettings(fileAccess, this);
            // Save indicators.
            if (Provisioning.getInstance().hasFeature(6917529027642130432L)) {
	            // Indicator progress goes through SaveProgressListener2, which replaces the
	            // message with its own percentage text.
	            IndicatorBuilderManager.getInstance().saveAll(fileAccess,
	                    new SaveProgressListener2(this));
            }
            // Save now font mappings.
            FontFactory.getInstance().saveFontMappings();
            // Check if we need to save auto trading settings.
            if (FeatureGate.hasActiveAccount()) {
                // Save the automated trading settings.
                AutomatedTradingManager.getInstance().saveSettings(fileAccess);
                // Save the log settings as well.
                OrderLogSettings.getInstance().saveSettings(fileAccess);
            }
            // Reached only if every save step returned normally. A throw skips settingsSaveDone
            // and is only reported.
            setMessage(Messages.getMessage("General", "save_settings_finished_message"));
            owner.finishSaving();
        } catch (Throwable t) {
            ErrorReporter
                    .report(t, getClass(), "This problem MUST be solved!!!!");
        }
    }

    /**
	 * Update the view bar text to show process status
	 */
    @Override
    public void onTick(int percent) {
        // With 40, the message reads as the save message followed by "... 40%".
        setMessage(Messages.getMessage("General", "save_settings_message") + "... " + percent
                + "%");
    }
}
