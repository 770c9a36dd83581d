package CVS.workspace;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;
import CVS.test.InstanceMonitor;

/**
 * Waiting dialog that applies the given theme through ThemesMonitor over the workspace frame.
 */
class ApplyThemeTask extends WaitingThread {
    // The theme listener to apply
    private SettingChangeListener theme;

    /**
	 * Constructs the task for applying the new theme
	 */
    public ApplyThemeTask(WorkspacesFrame workspace,
            SettingChangeListener theme) {
        // Use the standard constructor of dialog
        super(workspace, Messages.getMessage("General", "applying_theme_message"));
        // Prepare for logo drawing.
        enableLogo();
        // Log instance creation
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        this.theme = theme;
    }

    /**
	 * Destructor tracking.
	 */
    @Override
	protected void finalize() throws Throwable {
        // Log release creation
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        // Pairs with onInstanceCreated in the constructor, so InstanceMonitor sees both creation
        // and release.
        super.finalize();
    }

    /**
	 * Applies the theme
	 */
    @Override
    public void doWork() {
        // Apply all themes using the theme monitor
        ThemesMonitor.getInstance().applyAllThemes(theme);
    }
}
