package CVS.workspace;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Mirrors the checkbox into the log panel's autoShow flag, and has the panel persist it on every
 * toggle.
 */
class AutoShowCheckListener implements CheckListener {
    // Owning settings panel.
    final SettingsPanel2 panel;

    /**
	 * Creates the listener provider for a given settings panel.
	 * 
	 * @param panel
	 *            the settings panel.
	 */
    AutoShowCheckListener(SettingsPanel2 panel) {
        // Required stuff.
        super();
        this.panel = panel;
    }

    /**
	 * Handles the check task.
	 */
    @Override
	public void checkPerformed(String id, boolean value) {
        // Update the auto show flag.
        panel.settings.popupEnabled = value;
        // Let the log panel store the flag.
        panel.settings.saveSettings();
    }
}
