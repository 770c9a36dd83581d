package CVS.M.undo;

import CVS.workspace.ContentFrame;
import CVS.quotes.TempDirManager;
import CVS.util.FileUtils2;
import CVS.util.RunnableTask;

import java.io.File;
import java.util.Objects;

/**
 * This task is executed in the SwingWorker, because the files copying could take some time.
 */
class RestoreInternalFrameTask extends RunnableTask
{
	private ContentFrame frame;

	private String backupPath;

	private String targetPath;

	/**
	 * Standrd constructor.
	 */
	public RestoreInternalFrameTask(InternalFrameBackupManager _group, ContentFrame frame, String filename)
	{
		super();
		Objects.requireNonNull(_group);

		this.frame = frame;
		// The settings file path is fixed here, from the content's settings key at creation time.
		backupPath = TempDirManager.ensureInstance().getTempDir() + frame.getContent().getSettings().getFileName();
		targetPath = filename;
	}

	@Override
	public void execute()
	{
		// Copies the undo file back over the content's settings file, then applies and activates,
		// so the content picks up the restored settings. If the undo file was never written,
		// nothing changes.
		File orig = new File(targetPath);
		if (!orig.exists()) return;
		File dest = new File(backupPath);
		FileUtils2.copyFile(orig, dest);
		frame.getContent().applySettingsChanges();
		frame.getContent().activate(); // need to restore GUI
	}
}
