package CVS.workspace;

import java.awt.Component;

/**
 * Context handed to SettingsExporter. The workspace frame is its component, and finishing asks the
 * frame to save settings.
 */
class SettingsExportContext implements OperationContext {
    // Context creator.
    final WorkspacesFrame owner;

    /**
	 * Constructs the context object.
	 * 
	 * @param owner
	 *            actual creator.
	 */
    SettingsExportContext(WorkspacesFrame owner) {
        this.owner = owner;
    }

    /**
	 * Provides the GUI component to hold.
	 */
    @Override
	public Component getComponent() {
        return owner;
    }

    /**
	 * Asks for a final tile.
	 */
    @Override
	public void finish() {
        // Save the settings.
        owner.saveSettingsOnRequest();
    }
}
