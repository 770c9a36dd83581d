package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ContentFrame;
import CVS.workspace.UndoManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.io.File;

/**
 * This class is backups for internal content frame contents. It is used by the frame descriptors of open and close actions.
 */
class InternalFrameBackupManager
{
	/**
	 * Grows by one per backup, giving frame_0.xml, frame_1.xml and so on during one run.
	 */
	private int backupCounter = 0;

	/**
	 * Singleton instance.
	 */
	private static volatile InternalFrameBackupManager instance = null;

	/**
	 * Get singleton instance.
	 * 
	 * @return singleton instance
	 */
	public static InternalFrameBackupManager getInstance()
	{
		if (instance == null) {
			synchronized (InternalFrameBackupManager.class) {
				if (instance == null) instance = new InternalFrameBackupManager();
			}
		}
		return instance;
	}

	/**
	 * Constructor.
	 */
	private InternalFrameBackupManager()
	{
	}

	/**
	 * Backup frame content. If frame is busy, this method waits for change after it's apply changes submission. At the end it saves
	 * content data to the temp file and register this file for disposal.
	 * 
	 * @param frame
	 *            frame to save
	 * @return rerence to backup file
	 */
	public String backupFrame(ContentFrame frame)
	{
		String filename = null;

		try {
			// Off the event thread, poll every 10 ms until the content reports its settings ready
			// or the frame closes. Sleeping on the event thread would stall the GUI, so there
			// pending changes are applied directly instead.
			if (!SwingUtils.isOnEventThread() && !frame.isClosed() && frame.getContent().canActivate()) {
				while (!frame.isClosed() && !frame.getContent().isSettingsReady()) { // wait for finish if need
					try {
						Thread.sleep(10);
					}
					catch (Throwable e) {
						// An interrupt or other error ends the wait; the backup goes on with the
						// current state.
						break; // nothing to do, just go out of wait
					}
				}
			}
			else if (SwingUtils.isOnEventThread() && !frame.isClosed() && !frame.getContent().isSettingsReady())
				frame.getContent().applySettingsChanges();
			frame.getContent().refreshState();

			filename = CVSApplication.getWorkingFolder() + File.separator + "settings" + File.separator + "undo" + File.separator
					+ "frame_" + backupCounter++ + ".xml";

			BackupInternalFrameTask task = new BackupInternalFrameTask(this, frame, filename);
			// The name is returned at once, but the copy runs later as a registered save task.
			UndoManager.ensureInstance().registerUndoSaveAction(task);
		}
		catch (Throwable e) {
			// Any error is reported and null returned; callers treat a null key as nothing to
			// restore.
			ErrorReporter.report(e, getClass());
		}

		return filename;
	}

	/**
	 * Restore frame content from the temp file. Action is put to the GUI queue to keep order in events execution.
	 * 
	 * @param filename
	 *            filename with store content
	 * @param frame
	 *            frame to apply
	 */
	public void restoreFrame(String filename, ContentFrame frame)
	{
		// A null file name, as left by a failed backup, or a null frame queues no task.
		if (filename == null || frame == null) return;

		RestoreInternalFrameTask task = new RestoreInternalFrameTask(this, frame, filename);
		UndoManager.ensureInstance().registerUndoAction(task);
	}
}
