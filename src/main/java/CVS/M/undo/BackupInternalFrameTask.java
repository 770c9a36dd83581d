/*
 * Copies an internal frame content's settings file from the temp directory to a backup path, as a
 * task InternalFrameBackupManager registers for later execution; both paths are fixed at
 * construction.
 */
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
class BackupInternalFrameTask extends RunnableTask
{
	private String sourcePath;

	private String backupPath;

	/**
	 * Standrd constructor.
	 */
	public BackupInternalFrameTask(InternalFrameBackupManager _group, ContentFrame frame, String filename)
	{
		super();
		Objects.requireNonNull(_group);

		sourcePath = TempDirManager.ensureInstance().getTempDir() + frame.getContent().getSettings().getFileName();
		backupPath = filename;
	}

	@Override
	public void execute()
	{
		File orig = new File(sourcePath);
		// Without a source file execute returns and writes nothing.
		if (!orig.exists()) return;
		File dest = new File(backupPath);
		// Missing parent folders are created first so the copy has a place to go.
		if (!dest.getParentFile().exists()) dest.getParentFile().mkdirs();
		FileUtils2.copyFile(orig, dest);
		dest.deleteOnExit();
	}
}
