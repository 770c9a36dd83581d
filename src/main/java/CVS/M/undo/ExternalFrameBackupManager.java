package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ExternalFrame2;
import CVS.workspace.UndoManager;
import CVS.util.SwingUtils;

import java.io.File;

/**
 * This class is backups for external frame contents. It is used for several actions because it's necessary to save and data. And
 * these data are save to specifictemp file.
 */
class ExternalFrameBackupManager
{
	/**
	 * Grows by one per backup, giving exframe_0.xml, exframe_1.xml and so on during one run.
	 */
	private int backupCounter = 0;

	/**
	 * Singleton instance.
	 */
	private static volatile ExternalFrameBackupManager instance = null;

	/**
	 * Get singleton instance.
	 * 
	 * @return singleton instance
	 */
	public static ExternalFrameBackupManager getInstance()
	{
		if (instance == null) {
			synchronized (ExternalFrameBackupManager.class) {
				if (instance == null) instance = new ExternalFrameBackupManager();
			}
		}
		return instance;
	}

	/**
	 * Constructor.
	 */
	private ExternalFrameBackupManager()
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
	public String backupFrame(ExternalFrame2 frame)
	{
		// Off the event thread, poll every 10 ms until the content reports its settings ready or
		// the frame closes. Sleeping on the event thread would stall the GUI, so there pending
		// changes are applied directly instead.
		if (!SwingUtils.isOnEventThread() && !frame.isClosed() && frame.getActiveContent().canActivate()) {
			while (!frame.isClosed() && !frame.getActiveContent().isSettingsReady()) { // wait for finish if need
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
		else if (SwingUtils.isOnEventThread() && !frame.isClosed() && !frame.getActiveContent().isSettingsReady())
			frame.getActiveContent().applySettingsChanges();
		frame.getActiveContent().refreshState();

		String filename = CVSApplication.getWorkingFolder() + File.separator + "settings" + File.separator + "undo"
				+ File.separator + "exframe_" + backupCounter++ + ".xml";

		BackupExternalFrameTask task = new BackupExternalFrameTask(this, frame, filename);
		// The name is returned at once, but the copy runs later as a registered save task, so the
		// file exists only after that task runs.
		UndoManager.ensureInstance().registerUndoSaveAction(task);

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
	public void restoreFrame(String filename, ExternalFrame2 frame)
	{
		RestoreExternalFrameTask task = new RestoreExternalFrameTask(this, frame, filename);
		UndoManager.ensureInstance().registerUndoAction(task);
	}
}
