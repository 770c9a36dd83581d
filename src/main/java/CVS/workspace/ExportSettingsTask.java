package CVS.workspace;

import CVS.util.LargeOperation;

import java.io.File;

/**
 * prepare creates the exporter and disables the workspace, doWork starts it, and complete releases
 * it and re-enables the workspace. The loader state moves from exporting back to inited.
 */
class ExportSettingsTask extends LargeOperation {
    // The destination file.
    private File file;
    // Our exporter task.
    private SettingsExporter exporter;
    // Our workflow manager.
    final WorkspacesFrame owner;

    /**
	 * Creates the export task.
	 * 
	 * @param owner
	 *            workflow manager.
	 * @param file
	 *            destination file.
	 */
    public ExportSettingsTask(WorkspacesFrame owner, File file) {
        // No GUI progress needed.
        super(false);
        this.owner = owner;
        this.file = file;
    }

    /**
	 * Main export process. Starts the exporter.
	 */
    @Override
    public void doWork() {
        // Perform the job as requested.
        exporter.start();
    }

    /**
	 * Prepare the exporter. Disable the workspace. Update the loader state.
	 */
    @Override
    public void prepare() {
        // Update the search state.
        owner.loader.setState(LoadState.EXPORTING_SETTINGS);
        // Make sure we disable the whole app.
        owner.setWorkspaceEnabled(false);
        // Create the exporter.
        exporter = new SettingsExporter(new SettingsExportContext(owner),
                file);
    }

    /**
	 * Complete the exporter. Enable the workspace.
	 */
    @Override
    public void complete() {
        // Release the exporter.
        exporter.release();
        exporter = null;
        // Enable the whole app.
        owner.setWorkspaceEnabled(true);
        // Update the search state.
        owner.loader.setState(LoadState.INITED);
    }
}
