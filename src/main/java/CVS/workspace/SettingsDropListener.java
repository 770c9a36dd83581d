package CVS.workspace;

import java.io.File;

/**
 * Imports a settings archive dropped onto the desktop, the same way as the import menu does.
 */
class SettingsDropListener
{
    private final WorkspacesFrame owner;

    SettingsDropListener(WorkspacesFrame owner)
    {
        this.owner = owner;
    }

    /**
     * Settings are imported only while the desktop allows settings changes.
     */
    void onFileDropped(File file)
    {
        if (owner.isSettingsAllowed())
        {
            owner.importSettingsFile(file);
        }
    }
}
