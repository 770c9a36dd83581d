package CVS.workspace;

import CVS.util.LargeOperation;

import java.io.File;

class ImportSettingsTask extends LargeOperation {
    // The source file.
    private File file;
    // Our importer task.
    private SettingsImporter importer;
    // Our workflow manager.
    final WorkspacesFrame owner;

    /**
     * Creates the import task.
     * 
     * @param owner
     *            workflow manager.
     * @param file
     *            source file.
     */
    public ImportSettingsTask(WorkspacesFrame owner, File file) {
        // No GUI progress needed.
        super(false);
        this.owner = owner;
        // doWork deletes this file as soon as importer.start returns, so callers must not rely on
        // the file afterwards.
        this.file = file;
    }

    /**
     * Main import process. Starts the importer and deletes the source file.
     */
    @Override
    public void doWork() {
        // Perform the import.
        importer.start();
        // Lose the source file.
        file.delete();
    }

    /**
     * Prepare the importer. Disable the workspace. Update the loader state.
     */
    @Override
    public void prepare() {
        // Update the search state.
        owner.loader.setState(LoadState.IMPORTING_SETTINGS);
        // Make sure we disable the whole app.
        owner.setWorkspaceEnabled(false);
        // Create the importer.
        importer = new SettingsImporter(new ResetContext(owner),
                file);
    }

    /**
     * Complete the importer. Enable the workspace.
     */
    @Override
    public void complete() {
        // Release the importer.
        importer.release();
        importer = null;
        // Enable the whole app.
        owner.setWorkspaceEnabled(true);
    }
}
