package CVS.workspace;

import CVS.alarms.AlarmManager;

import java.awt.Component;

/**
 * Context used by the importer. Alarm settings are saved first, then the whole working area is
 * reloaded.
 */
class ResetContext implements OperationContext {
    final WorkspacesFrame owner;

    /**
     * Conteruct the context object.
     * 
     * @param owner
     *            actual creator of this context.
     */
    ResetContext(WorkspacesFrame owner) {
        this.owner = owner;
    }

    /**
     * Provides the associated component to hold.
     */
    @Override
    public Component getComponent() {
        return owner;
    }

    /**
     * Updates the settings file - called after refresh.
     */
    @Override
    public void finish() {
        // Save the settings file.
        AlarmManager.getInstance().saveSettings();
        // Reload here the whole workspace stuff.
        owner.reloadWorkspaces();
    }
}
