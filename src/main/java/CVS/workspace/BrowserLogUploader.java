/*
 * Collects the files in the installation's data/Default folder and uploads them as a zip archive
 * named after the firm, user, current log folder and time, then tells the user how it went. The
 * constructor registers the object with EventHub and builds an UploadJob wired to a
 * LogMessageDialog. upload runs a LogUploadThread and waits for it, and handleUploadResult does
 * the transfer and picks the dialog. disableYes, a PreviewCallbacks event, sets the finished flag
 * passed to the failure dialog, and release unregisters and releases the job and dialog.
 */
package CVS.workspace;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServerAPI;
import CVS.quotes.TempDirManager;
import CVS.crashreport.EventHub;
import CVS.crashreport.MessageDialogs;
import CVS.crashreport.PreviewCallbacks;
import CVS.crashreport.UploadJob;
import CVS.crashreport.UploadProgress;
import CVS.i18n.Messages;
import CVS.util.CustomReleaseConfigurator;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogManager2;
import CVS.util.PathEscaper;
import CVS.util.ProgressDialog;
import CVS.util.Timestamps;

import java.awt.Component;
import java.io.File;

public class BrowserLogUploader extends LifecycleObject implements PreviewCallbacks
{
    public BrowserLogUploader(final Component parent) {
        this.parent = parent;
        messageHandler = new LogMessageDialog();
        uploader = new UploadJob(messageHandler);
        EventHub.getInstance().addListener(this);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        super.release();
        EventHub.getInstance().removeListener(this);
        if (uploader != null) {
            uploader.release();
            uploader = null;
        }
        if (messageHandler != null) {
            messageHandler.release();
            messageHandler = null;
        }
        finished = false;
        parent = null;
        EventHub.getInstance().removeListener(this);
        super.release();
    }

    /**
     * Blocks the caller until the upload thread ends, because join waits for it; any error from
     * creating, starting or joining the thread is reported rather than thrown.
     */
    public void upload(){
        try{
            ProgressDialog uploadThread = new LogUploadThread(this, parent, uploader);
            uploadThread.start();
            uploadThread.join();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Upload Browser Logs - Upload");
        }
    }

    void handleUploadResult(UploadProgress result) {
        // The archive path and file list are computed on each call, so the timestamp matches this
        // upload; the job's success flag is read back afterwards.
        uploader.upload(result, buildArchivePath(), collectLogFiles());
        if (uploader.isUploadSuccessful()) {
            String message = Messages.getMessage("Browser", "id_successful_upload");
            MessageDialogs.showInfoDialog(parent, message);
        }
        else {
            String message = Messages.getMessage("Browser", "id_failed_upload");
            // finished is true only once disableYes has been called.
            MessageDialogs.showUploadResultDialog(parent, finished, message);
        }
    }

    private ObjectListView collectLogFiles() {
        ObjectList list = new ObjectList();
        String folderName = CustomReleaseConfigurator.getInstallationPath() + File.separator + "data"+File.separator+"Default";
        File folder = new File(folderName);
        // A missing folder, or a plain file in its place, yields an empty list; listFiles returns
        // only the folder's direct entries, with subfolders added as paths too.
        if (folder.exists() && folder.isDirectory()) {
            EventReporter.report("Uploading JxBrowser logs from:" + folder.getAbsolutePath(), getClass());
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; ++i)
                list.add(files[i].getAbsolutePath());
        }
        else
            EventReporter.report("The JxBrowser logs folder not found:" + folder.getAbsolutePath(), getClass());

        return list.getView();
    }

    private String buildArchiveBaseName(long time) {
        File logDir = new File(LogManager2.getInstance().getCurrentDirectory());
        ServerAPI api = ServerAPI.getInstance();
        // Example: firm id 42, user name user1 and current log folder logs1 give
        // JxBrowserLogs_42_user1_logs1_ followed by the timestamp for time.
        String prefix = "JxBrowserLogs_" + api.getFirmId() + "_" + api.getUserName();
        String logDirName = logDir.getName();
        String baseName = prefix + "_" + logDirName + "_";
        baseName += Timestamps.timestampFor(time);
        return baseName;
    }

    private String buildArchivePath() {
        String archiveName = buildArchiveBaseName(System.currentTimeMillis()) + ".zip";
        String pathPrefix = TempDirManager.ensureInstance().getTempDir() + File.separator;
        // Only the archive file name is escaped; the temp directory prefix is used as returned.
        return pathPrefix + PathEscaper.escapeFileName(archiveName);
    }

    //implements PreviewCallbacks
    @Override
    public void enableYes() {
    }

    @Override
    public void disableYes() {
        finished = true;
    }

    @Override
    public void disableYesOnClose() {
    }

    private UploadJob uploader;
    private boolean finished;
    private LogMessageDialog messageHandler;
    private Component parent;
}
